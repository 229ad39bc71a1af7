/* Stand-in for the archive framework's QueryLogTO: the facts of one logged request (written by PlaUtils). */
package esac.archive.absi.interfaces.common.transferobjects.controls;

import java.io.Serializable;
import java.util.Date;

public class QueryLogTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String internetSite;
	private String dnsName;
	private Date timestmp;

	private String userName;

	public void setUserName(String userName) {
		this.userName = userName;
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
