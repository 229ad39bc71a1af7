package esac.archive.pla.ifcs.model.client;

/** The attributes of a user in the credentials answer; each attribute id is its JSON key. */
public final class UserEntity {

	public static final UserAttribute USERNAME_ATTRIBUTE = new UserAttribute("USERNAME");
	public static final UserAttribute EMAIL_ATTRIBUTE = new UserAttribute("EMAIL");
	public static final UserAttribute RELEASES_ATTRIBUTE = new UserAttribute("RELEASES");
	public static final UserAttribute PLAAVI_ACTIVE_ATTRIBUTE = new UserAttribute("PLAAVI_ACTIVE");
	public static final UserAttribute ADMIN_ACTIVE_ATTRIBUTE = new UserAttribute("ADMIN_ACTIVE");

	private UserEntity() {
	}

	public static final class UserAttribute {
		private final String attributeId;

		private UserAttribute(String attributeId) {
			this.attributeId = attributeId;
		}

		public String getAttributeId() {
			return attributeId;
		}
	}
}
