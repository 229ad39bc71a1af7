/*
 * Stand-in for the archive framework's DataHandler: runs the product query of a GET and streams the
 * delivered file as an attachment. Failures answer 400 (bad request, refused credentials) or 500
 * with a short text.
 */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.model.exceptions.AuthorizationException;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.DataRequest;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.cl.aio.util.Utils;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DataHandler extends AIOServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(DataHandler.class);

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		File file;
		try {
			DataContainer dataContainerInput = Translator.getProductQuery(request);
			UserTO user = getUserDetails(request);
			RetrievalResultbean result = processRequest(dataContainerInput,
					new ProjectDetails(EnvironmentDefs.getPROJECT()), user);
			if (result == null || result.getLocation() == null) {
				throw new IllegalStateException("No product was delivered");
			}
			file = new File(result.getLocation());
			if (!file.isFile()) {
				throw new IllegalStateException("The delivered file is missing");
			}
		} catch (Exception e) {
			boolean badRequest = isBadRequest(e);
			LOG.error("Data request failed", e);
			String message = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
			sendText(response, badRequest ? HttpServletResponse.SC_BAD_REQUEST
					: HttpServletResponse.SC_INTERNAL_SERVER_ERROR, (badRequest ? "" : "Error: ") + message);
			return;
		}
		response.setContentType(contentType(Utils.getExtension(file.getName())));
		response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
		response.setContentLengthLong(file.length());
		Files.copy(file.toPath(), response.getOutputStream());
	}

	/** Runs the product query and returns what was delivered. */
	public RetrievalResultbean processRequest(DataContainer dataContainerInput, ProjectDetails projectDetails,
			UserTO userTO) throws Exception {
		DataRequest dataRequest = new DataRequest(dataContainerInput, projectDetails, userTO);
		dataRequest.execute();
		return dataRequest.getRetrievalResultbean();
	}

	private static boolean isBadRequest(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof IllegalArgumentException || t instanceof AuthorizationException
					|| t instanceof UnknownUserException || t instanceof QuotaExceededException) {
				return true;
			}
		}
		return false;
	}

	private static String contentType(String extension) {
		switch (extension.toLowerCase()) {
		case "tar":
			return "application/x-tar";
		case "fits":
			return "image/fits";
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gz":
			return "application/gzip";
		case "zip":
			return "application/zip";
		default:
			return "application/octet-stream";
		}
	}

	private static void sendText(HttpServletResponse response, int status, String message) throws IOException {
		if (response.isCommitted()) {
			return;
		}
		response.reset();
		response.setStatus(status);
		response.setContentType("text/plain");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(message);
	}
}
