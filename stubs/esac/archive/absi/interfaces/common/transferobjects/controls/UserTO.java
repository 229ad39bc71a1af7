/* Stand-in for the archive framework's UserTO: the caller's credentials and the facts logged about it. */
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;

public class UserTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String password;
	private String email;
	private String origin;
	private String internetSite;
	private String dnsName;
	private String environment;

	public UserTO(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getInternetSite() {
		return internetSite;
	}

	public void setInternetSite(String internetSite) {
		this.internetSite = internetSite;
	}

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}
}
