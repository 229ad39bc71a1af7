package esac.archive.pla.sl.web.util;

import esac.archive.absi.interfaces.common.model.exceptions.RemoteServiceException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.pla.common.model.transferobjects.PlaaviJobTO;
import esac.archive.pla.sl.server.cmd.UpdatePlaaviJobsCommand;

import java.io.File;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * PLAAVI helpers: the job filters check, the result mail and the job update; also the mail sending
 * and download address shared with the data distribution.
 */
public final class PlaaviUtils {

	private static final Logger LOG = Logger.getLogger(PlaaviUtils.class);

	/** Filter keys that PlaUtils.buildBasicRepMapQueryBean reads. */
	private static final String[] SMM_REQUIRED_KEYS = { "ROI_LON", "ROI_LAT", "ROI_WIDTH", "RESOLUTION" };

	private PlaaviUtils() {
	}

	/**
	 * @return true when the filters are a JSON object with ROI_LON, ROI_LAT, ROI_WIDTH and RESOLUTION non-empty
	 */
	public static boolean isSmmSettingsValidFormat(String filtersJson) {
		if (filtersJson == null) {
			return false;
		}
		try {
			JSONObject filters = new JSONObject(filtersJson);
			for (String key : SMM_REQUIRED_KEYS) {
				if (filters.isNull(key) || filters.get(key).toString().trim().isEmpty()) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			LOG.info("[isSmmSettingsValidFormat] Invalid filters " + filtersJson + ": " + e.getMessage());
			return false;
		}
	}

	/** Mails the job's user where the map-making result can be downloaded. */
	public static void sendEmailToNotifyMm(String email, RetrievalResultbean result, String jobId)
			throws MessagingException {
		String text = "Dear user,\n\nYour PLAAVI map-making job " + jobId + " has finished.\n"
				+ "The result can be downloaded from:\n" + getDownloadUrl(result.getLocation()) + "\n\n"
				+ "The Planck Legacy Archive\n";
		sendMail(email, "PLA: PLAAVI job " + jobId + " finished", text);
	}

	/** Sets the status and result of a PLAAVI job in the jobs table. */
	public static void doUpdateEntryIntoPlaaviJobs(String jobId, PlaConstants.PLAAVI_JOBS_STATUS status,
			String result) throws UnknownUserException, RemoteServiceException, RemoteException {
		PlaaviJobTO jobTO = new PlaaviJobTO();
		jobTO.setJobId(jobId);
		jobTO.setStatus(status.name());
		jobTO.setResult(result);
		new UpdatePlaaviJobsCommand(PlaBackEndUtils.getQueryManager(), jobTO, true).execute();
	}

	/**
	 * Sends a plain-text mail through the SMTP server of the settings (mail.smtp.host,
	 * mail.smtp.port, sender mail.from).
	 */
	public static void sendMail(String to, String subject, String text) throws MessagingException {
		if (to == null || to.trim().isEmpty()) {
			throw new MessagingException("No address to send '" + subject + "' to");
		}
		Properties props = new Properties();
		props.put("mail.smtp.host", ConfigProperties.getProperty("mail.smtp.host"));
		props.put("mail.smtp.port", ConfigProperties.getProperty("mail.smtp.port"));
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(ConfigProperties.getProperty("mail.from")));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject);
		message.setSentDate(new Date());
		message.setText(text, "UTF-8");
		Transport.send(message);
		LOG.info("Mail '" + subject + "' sent to " + to);
	}

	/**
	 * The address of a delivered file: download.url followed by the file's path under download.dir
	 * (its name alone when it lies elsewhere).
	 */
	public static String getDownloadUrl(String location) {
		String base = ConfigProperties.getProperty("download.url");
		if (!base.endsWith("/")) {
			base += "/";
		}
		File file = new File(location).getAbsoluteFile();
		String dir = new File(ConfigProperties.getProperty("download.dir")).getAbsolutePath() + File.separator;
		String path = file.getPath().startsWith(dir) ? file.getPath().substring(dir.length()) : file.getName();
		return base + path.replace(File.separatorChar, '/');
	}
}
