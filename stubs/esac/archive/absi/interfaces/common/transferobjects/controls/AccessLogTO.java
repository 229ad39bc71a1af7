/* Stand-in for the archive framework's AccessLogTO: the facts of one logged request (written by PlaUtils). */
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;
import java.util.Date;

public class AccessLogTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String internetSite;
	private String dnsName;
	private Date timestmp;

	private String environment;

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setInternetSite(String internetSite) {
		this.internetSite = internetSite;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public void setTimestmp(Date timestmp) {
		this.timestmp = timestmp;
	}
}
