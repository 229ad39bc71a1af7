/*
 * Tests the PLA utility methods against known sky positions, HEALPix geometry and the test
 * database. It covers equatorial-to-galactic conversion in two epochs, the pixels of an ROI's
 * centre and corners, the pixels of a disc, and an effective-beam query built from JSON filters.
 * It also covers HITS values read from a FITS map whose folder comes from the frequency_map table,
 * and map and release lookups that depend on the user.
 */
package esac.archive.pla.sl.web.util;

import static org.junit.Assert.*;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.Angle;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.EquatorialCoordinates;
import esac.archive.absi.modules.common.querybean.geometry.coordinatesystems.GalacticCoordinates;
import esac.archive.pla.WebAppTestSupport;
import esac.archive.pla.common.model.utils.EffectiveBeamsQueryBean;
import esac.archive.pla.common.model.transferobjects.MapTO;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;

import healpix.essentials.HealpixBase;
import healpix.essentials.Pointing;
import healpix.essentials.Scheme;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;

import org.json.JSONObject;
import org.junit.Test;

public class PlaUtilsTest extends WebAppTestSupport {

	private static GalacticCoordinates galactic(double l, double b) {
		return new GalacticCoordinates(new Angle(l, Angle.Unit.DEGREES), new Angle(b, Angle.Unit.DEGREES));
	}

	/** Asserts the galactic position (longitude checked off the pole) of RA in hours, Dec in arcseconds. */
	private static void assertGalactic(double l, double b, double raHours, double decArcsec, EquatorialCoordinates.Epoch epoch) {
		GalacticCoordinates g = PlaUtils.equatorialToGalactic(new EquatorialCoordinates(new Angle(raHours, Angle.Unit.HOURS),
				new Angle(decArcsec, Angle.Unit.ARCSECONDS), epoch));
		assertEquals(b, g.getLatitude().getValue(), 1e-3);
		// (x - l + 540) % 360 - 180 folds the longitude difference into [-180, 180), so 359.9995
		// against 0 gives -0.0005. At b = 90 longitude is undefined and 0 is compared instead.
		assertEquals(0, b == 90 ? 0 : (g.getLongitude().getValue() - l + 540) % 360 - 180, 1e-3);
	}

	@Test
	public void equatorialToGalactic() {
		// Each case gives expected l and b, then RA, Dec and epoch. RA in degrees is divided by 15
		// to give hours, and Dec in degrees is multiplied by 3600 to give arcseconds.
		assertGalactic(0, 0, 266.40499 / 15, -28.93617 * 3600, EquatorialCoordinates.Epoch.J2000);
		assertGalactic(0, 90, 192.85948 / 15, 27.12825 * 3600, EquatorialCoordinates.Epoch.J2000);
		assertGalactic(0, 0, 265.610846 / 15, -28.91679 * 3600, EquatorialCoordinates.Epoch.B1950);
		// Dec 90 is the celestial pole; its galactic longitude is checked because b is not 90.
		assertGalactic(122.932, 27.128, 0, 90 * 3600, EquatorialCoordinates.Epoch.J2000);
	}

	@Test
	public void roiCornersAndTheirHealpixPixels() throws Exception {
		// Five distinct pixels are expected: first the centre pixel, also found in the disc below,
		// then four corners about 0.5 degrees from the centre.
		List<String> pixels = PlaUtils.getRoiCornerHealpixIndexes(galactic(10, 20), 0.5, 70);
		assertEquals(5, pixels.size());
		assertEquals("4139122", pixels.get(0));
		assertEquals(5, pixels.stream().distinct().count());
		// The indexes are decoded on an Nside 1024 RING grid. A pixel there is about 0.057 degrees
		// across, which the 0.06 tolerance allows for.
		HealpixBase base = new HealpixBase(1024, Scheme.RING);
		// Pointing takes colatitude then longitude, so galactic b = 20 becomes theta 70 degrees.
		Pointing centre = new Pointing(Math.toRadians(70), Math.toRadians(10));
		for (String pixel : pixels.subList(1, 5)) {
			Pointing corner = base.pix2ang(Long.parseLong(pixel));
			// The spherical law of cosines in colatitude form gives the angle between centre and
			// corner.
			double distance = Math.toDegrees(Math.acos(Math.cos(centre.theta) * Math.cos(corner.theta)
					+ Math.sin(centre.theta) * Math.sin(corner.theta) * Math.cos(centre.phi - corner.phi)));
			assertEquals(0.5, distance, 0.06);
		}
		assertEquals(Long.valueOf(16560355), PlaUtils.getClosestHealpixIndexAssociatedToCoord(galactic(10, 20), 143));
		long[] disc = PlaUtils.getNumberOfPixelsInRoi(1024, Scheme.RING, galactic(10, 20), new Angle(1, Angle.Unit.DEGREES)).toArray();
		// A disc of radius r covers πr², and a pixel covers 4π/(12·1024²), so the count is about
		// 3·1024²·r². For 1 degree that is about 958, allowed to differ by 30.
		assertEquals(3 * 1024 * 1024 * Math.pow(Math.toRadians(1), 2), disc.length, 30);
		// binarySearch relies on the array being sorted ascending. The centre pixel must lie
		// inside the disc.
		assertTrue(Arrays.binarySearch(disc, 4139122) >= 0);
		// an AVERAGE over maps without a FREQUENCY takes the maps' frequency
		EffectiveBeamsQueryBean average = PlaUtils.buildEffBeamsQuery(new JSONObject("{\"ROI_LON\":\"10\",\"ROI_LAT\":\"20\","
				+ "\"ROI_WIDTH\":\"1\",\"maps\":[{\"MAP_OID\":\"1001\"}]}"), EffectiveBeamsQueryBean.QueryType.AVERAGE);
		// The query's pixels must equal the list built above from the same centre, 0.5 and 70; map
		// 1001 has frequency 70, as backEndLookups asserts.
		assertEquals(pixels, average.getHealpixIndexes());
	}

	@Test
	public void roiCornerHitsReadTheHitsColumnOfTheFullMap() throws Exception {
		File dir = Files.createTempDirectory("pla-maps").toFile();
		// Points map 1001's file column at a temporary folder, so the method finds the FITS
		// written below there.
		sql("UPDATE frequency_map SET file = '" + dir + "' WHERE map_oid = 1001 RETURNING map_oid");
		int[] hits = new int[12];
		for (int i = 0; i < hits.length; i++) {
			hits[i] = 100 + i;
		}
		Fits fits = new Fits();
		// A 12-row binary table: a float I_STOKES column and an int HITS column where row i holds
		// 100 + i.
		BinaryTableHDU table = (BinaryTableHDU) Fits.makeHDU(new BinaryTable(new Object[] { new float[12], hits }));
		table.setColumnName(0, "I_STOKES", null);
		table.setColumnName(1, "HITS", null);
		fits.addHDU(table);
		fits.write(new File(dir, "LFI_SkyMap_070_1024_R1.10_nominal.fits"));
		// Rows 7, 2 and 5 hold hits 107, 102 and 105. The expected list is ascending even though
		// the indexes are given as 7, 2, 5.
		assertEquals(Arrays.asList(102, 105, 107), PlaUtils.getRoiCornerHits(new ArrayList<String>(Arrays.asList("7", "2", "5")), 70, "PR1"));
	}

	@Test
	public void backEndLookups() throws Exception {
		MapTO map = PlaBackEndUtils.getMapByMapOid("1001");
		assertEquals("LFI_SkyMap_070_1024_R1.10_nominal.fits", map.getMapId());
		assertEquals("PR1", map.getReleaseName());
		assertEquals(Integer.valueOf(70), map.getFrequencyValue());
		try {
			// Map 1002 must raise IllegalStateException; fail() is reached only when nothing is
			// thrown.
			PlaBackEndUtils.getMapByMapOid("1002"); // of the proprietary release
			fail();
		} catch (IllegalStateException expected) {
		}
		List<String> names = new ArrayList<String>();
		for (ReleaseTO release : PlaBackEndUtils.getUserReleases(new UserTO("alice", "alicepw"))) {
			names.add(release.getName());
		}
		// alice must get PR3 then PR1 in that order, and a null user a single release.
		assertEquals(Arrays.asList("PR3", "PR1"), names);
		assertEquals(1, PlaBackEndUtils.getUserReleases(null).size());
	}
}
