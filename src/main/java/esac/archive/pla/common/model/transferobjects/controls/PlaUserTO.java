/*
 * Extends a base user with a list of releases and a list of auth group levels. The copying
 * constructor carries the base user's identity fields over, and both setters swap null for a fresh
 * empty list, so the getters never return null.
 */
package esac.archive.pla.common.model.transferobjects.controls;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.pla.common.model.transferobjects.ReleaseTO;

import java.util.ArrayList;
import java.util.List;

/** A logged-in user: the UserTO's fields plus its own releases and auth group levels (never null). */
public class PlaUserTO extends UserTO {
	private static final long serialVersionUID = 1L;

	private List<ReleaseTO> releases = new ArrayList<ReleaseTO>();
	private List<Integer> authGroupLevels = new ArrayList<Integer>();

	/**
	 * Only these seven values are copied from the given user; both lists start empty.
	 */
	public PlaUserTO(UserTO user) {
		super(user.getUserName(), user.getPassword());
		setEmail(user.getEmail());
		setOrigin(user.getOrigin());
		setInternetSite(user.getInternetSite());
		setDnsName(user.getDnsName());
		setEnvironment(user.getEnvironment());
	}

	public List<ReleaseTO> getReleases() {
		return releases;
	}

	public void setReleases(List<ReleaseTO> releases) {
		// Stores the caller's list itself, not a copy, so later changes the caller makes show
		// through getReleases.
		this.releases = releases == null ? new ArrayList<ReleaseTO>() : releases;
	}

	public List<Integer> getAuthGroupLevels() {
		return authGroupLevels;
	}

	public void setAuthGroupLevels(List<Integer> authGroupLevels) {
		this.authGroupLevels = authGroupLevels == null ? new ArrayList<Integer>() : authGroupLevels;
	}
}
