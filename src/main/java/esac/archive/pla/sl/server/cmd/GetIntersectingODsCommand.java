/*
 * Collects the sorted, distinct ODs whose coverage touches a circular region, across every
 * requested frequency. For each frequency it converts the circle's centre to galactic degrees and
 * asks PlaUtils for the pixel closest to that centre and for the pixels inside the radius, at an
 * NSIDE chosen by frequency. It then passes that pixel list to the query manager. A TreeSet merges
 * the ODs of all frequencies, so duplicates drop out and the returned list is ascending. Only
 * Circle regions are accepted, and failures in the pixel helpers surface as
 * RemoteServiceException.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.geometry.Circle;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Coordinates2D;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;
import esac.archive.pla.sl.web.util.PlaUtils;

import healpix.essentials.RangeSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The ODs (sorted, distinct) covering a region at any of the frequencies: the region's HEALPix
 * pixels (centre inside, plus the one holding its centre) at each frequency's NSIDE (1024 below
 * 100 GHz, else 2048) looked up in the OD coverage.
 */
public class GetIntersectingODsCommand implements IRequestManagerCommand {

	/**
	 * Frequencies below this value use NSIDE 1024, and this value and above use 2048; for example
	 * 70 gives 1024 while 100 and 857 give 2048.
	 */
	private static final int LOWEST_HFI_FREQ = 100;

	private final IQueryManagerPla queryManager;
	private final IShape roi;
	private final List<Integer> frequencies;

	public GetIntersectingODsCommand(IQueryManagerPla queryManager, IShape roi, List<Integer> frequencies) {
		this.queryManager = queryManager;
		this.roi = roi;
		this.frequencies = frequencies;
	}

	@Override
	public Object execute() throws RemoteServiceException, RemoteException {
		// A null roi also fails this instanceof test, so it is rejected here with the same message
		// before any lookup runs.
		if (!(roi instanceof Circle)) {
			throw new RemoteServiceException("Unsupported region of interest: " + roi);
		}
		Circle circle = (Circle) roi;
		// Shared across all frequencies, so an OD found at several frequencies appears once, and
		// iteration order is ascending.
		TreeSet<Integer> ods = new TreeSet<Integer>();
		for (Integer frequency : frequencies) {
			int nside = frequency < LOWEST_HFI_FREQ ? 1024 : 2048;
			RangeSet pixels;
			Long centrePixel;
			try {
				// a circle smaller than a pixel may hold no pixel centre; both helpers convert angles in place
				centrePixel = PlaUtils.getClosestHealpixIndexAssociatedToCoord(galactic(circle.getCenter()), frequency);
				// galactic is called again rather than reusing one result, so each helper receives
				// its own degree-valued copies, and the circle's own angles stay untouched by the
				// in-place conversion.
				pixels = PlaUtils.getNumberOfPixelsInRoi(nside, PlaUtils.HEALPIX_SCHEME, galactic(circle.getCenter()),
						copyInDegrees(circle.getRadius()));
			} catch (Exception e) {
				throw new RemoteServiceException("Cannot compute the pixels of " + roi, e);
			}
			List<Long> pixelList = new ArrayList<Long>();
			// The centre pixel goes first, so even a region holding no pixel centre maps to one
			// pixel; if it also appears in the range set, the duplicate is absorbed by the OD set.
			pixelList.add(centrePixel);
			for (long pixel : pixels.toArray()) {
				pixelList.add(pixel);
			}
			// One query-manager call per frequency, with the pixels of that frequency's NSIDE.
			ods.addAll(queryManager.getOdsPerPixels(pixelList, frequency));
		}
		// An empty frequency list skips the loop and yields an empty list.
		return new ArrayList<Integer>(ods);
	}

	/**
	 * Equatorial centres have RA and Dec switched to degrees and are converted to galactic with
	 * their epoch kept. Any other Coordinates2D is taken as already galactic, and its longitude
	 * and latitude are copied in degrees.
	 */
	private static GalacticCoordinates galactic(Coordinates2D center) {
		if (center instanceof EquatorialCoordinates) {
			EquatorialCoordinates equatorial = (EquatorialCoordinates) center;
			return PlaUtils.equatorialToGalactic(new EquatorialCoordinates(copyInDegrees(equatorial.getRa()),
					copyInDegrees(equatorial.getDec()), equatorial.getEpoch()));
		}
		return new GalacticCoordinates(copyInDegrees(center.getLongitude()), copyInDegrees(center.getLatitude()));
	}

	/**
	 * Copying value and unit before converting leaves the caller's Angle in its original unit.
	 */
	private static Angle copyInDegrees(Angle angle) {
		Angle copy = new Angle(angle.getValue(), angle.getUnit());
		copy.convertToUnits(Angle.Unit.DEGREES);
		return copy;
	}
}
