/*
 * Resolves a target name through NameResolver with the chosen service. A found position becomes a
 * SimbadResult labelled with the service, an unknown name yields null, and I/O failures become
 * RemoteServiceException.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.pla.external.NameResolver;
import esac.archive.pla.sl.web.resolver.SimbadResult;

import java.io.IOException;

/**
 * Resolves a target name through the name resolver (SIMBAD or NED); returns a SimbadResult, or
 * null when the name is unknown.
 */
public class ResolveTargetCommand implements IRequestManagerCommand {

	private final String targetName;
	private final String service;

	public ResolveTargetCommand(String targetName, String service) {
		this.targetName = targetName;
		this.service = service;
	}

	@Override
	public Object execute() throws RemoteServiceException {
		try {
			NameResolver.Position position = NameResolver.resolve(targetName, service);
			// A null position means the name was not found; the command returns null instead of
			// throwing.
			if (position == null) {
				return null;
			}
			// The label is the service trimmed and upper-cased, so " ned " becomes "NED", and a
			// null service is labelled SIMBAD.
			return new SimbadResult(position.name, position.ra, position.dec,
					service == null ? "SIMBAD" : service.trim().toUpperCase());
		} catch (IOException e) {
			// Only IOException is wrapped here; other exceptions from the resolver propagate
			// unchanged.
			throw new RemoteServiceException("Cannot resolve " + targetName, e);
		}
	}
}
