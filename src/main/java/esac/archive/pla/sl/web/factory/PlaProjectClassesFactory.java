/*
 * Supplies the PLA's pieces of the archive framework. getMetadataDisplay picks a JSON, CSV or
 * VOTable view from the container's return type and sets the response type. From the configured
 * retrieve, postcard and details URL of the resource class, it extracts the placeholder names the
 * view fills per row. The rest return singletons or new displays: the PLAService server, the
 * PLAModel entities, error displays, and a retrieval-bean factory that parses product types.
 */
package esac.archive.pla.sl.web.factory;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.sl.requestmanager.IRequestManager;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.factory.RetrievalBeanFactory;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.view.CredentialsErrorDisplay;
import esac.archive.absi.modules.cl.aio.view.MetadataErrorDisplay;
import esac.archive.pla.common.constants.PlaRetrievalConstants.PlaProductType;
import esac.archive.pla.common.entitymodel.PLAModel;
import esac.archive.pla.sl.server.PLAService;
import esac.archive.pla.sl.web.view.impl.CsvView;
import esac.archive.pla.sl.web.view.impl.JsonView;
import esac.archive.pla.sl.web.view.impl.MetadataViewImpl;
import esac.archive.pla.sl.web.view.impl.VoTableView;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The PLA's classes for the archive framework: its server, its views (JSON, CSV, VOTable) with the
 * links each resource class shows, its error displays, product types and entities.
 */
public class PlaProjectClassesFactory extends ProjectClassesFactory {

	/**
	 * Captures the text between "${" and "}", so "${MAP.MAP_OID}" yields "MAP.MAP_OID"; an
	 * unclosed "${" has no match.
	 */
	private static final Pattern LINK_PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");

	/** Turns the "ProductType" text of a product query into a PlaProductType. */
	private static final RetrievalBeanFactory RETRIEVAL_BEAN_FACTORY = new RetrievalBeanFactory() {
		@Override
		protected Object convertProductType(Object productType) {
			// A missing product type is an error, not a default.
			if (productType == null) {
				throw new IllegalArgumentException("Parameter ProductType is required");
			}
			if (productType instanceof PlaProductType) {
				return productType;
			}
			try {
				// Surrounding spaces are trimmed, but case must match the enum constant exactly.
				return PlaProductType.valueOf(productType.toString().trim());
			} catch (IllegalArgumentException e) {
				// valueOf's message is replaced, and its cause dropped, so the caller sees the
				// offending text.
				throw new IllegalArgumentException("Unknown ProductType: " + productType);
			}
		}
	};

	@Override
	public IRequestManager getServer() {
		return PLAService.getInstance();
	}

	@Override
	public MetadataDisplayInterface getMetadataDisplay(HttpServletRequest request, HttpServletResponse response,
			DataContainer dataContainer) throws Exception {
		String resourceClass = dataContainer.getResourceClass();
		// Upper-casing lets "json" or "VoTable" match the three names tested below.
		String returnType = dataContainer.getReturnType().toUpperCase();
		// For resource class "MAP", the keys are "MAP.MAP_OID" and "MAP.MAP_ID".
		String oidKey = resourceClass + "." + resourceClass + "_OID";
		String idKey = resourceClass + "." + resourceClass + "_ID";
		String contentType;
		if (returnType.equals("JSON")) {
			contentType = "application/json";
		} else if (returnType.equals("CSV")) {
			contentType = "text/csv";
		} else if (returnType.equals("VOTABLE")) {
			contentType = "application/x-votable+xml";
		} else {
			// Thrown before the response is touched, so an unknown type leaves content type and
			// writer unset.
			throw new IllegalArgumentException("Unknown RETURN_TYPE " + dataContainer.getReturnType()
					+ " (JSON, CSV or VOTABLE)");
		}
		// Type and encoding are set before getWriter, as the servlet API requires for the charset
		// to apply to the writer.
		response.setContentType(contentType);
		response.setCharacterEncoding("UTF-8");
		PrintWriter writer = response.getWriter();
		MetadataViewImpl view;
		if (returnType.equals("JSON")) {
			view = new JsonView(writer, dataContainer.getResultBean(), oidKey, idKey, resourceClass);
		} else if (returnType.equals("CSV")) {
			view = new CsvView(writer, dataContainer.getResultBean(), oidKey, idKey);
		} else {
			// Only VOTABLE can reach this branch, since other types were rejected above.
			view = new VoTableView(writer, dataContainer.getResultBean(), oidKey, idKey);
		}
		view.setStreamedFormat(dataContainer.isStreamedFormat());
		// An unset property gives a null url, which hides that link and yields empty patterns.
		String url = EnvironmentDefs.getProperty("retrieve.url." + resourceClass);
		view.setRetrieve(url, patterns(url));
		url = EnvironmentDefs.getProperty("postcard.url." + resourceClass);
		view.setPostcard(url, patterns(url));
		url = EnvironmentDefs.getProperty("details.url." + resourceClass);
		view.setDetails(url, patterns(url));
		return view;
	}

	/** The ENTITY.ATTR names of the ${...} patterns in the url, in order. */
	private static List<String> patterns(String url) {
		List<String> patterns = new ArrayList<String>();
		// A null url gives an empty list.
		if (url != null) {
			Matcher matcher = LINK_PATTERN.matcher(url);
			while (matcher.find()) {
				patterns.add(matcher.group(1));
			}
		}
		return patterns;
	}

	@Override
	public MetadataErrorDisplay getMetadataErrorDisplay(HttpServletRequest request, HttpServletResponse response,
			Exception exception, String returnType) {
		return new MetadataErrorDisplay(response, exception, returnType);
	}

	@Override
	public CredentialsErrorDisplay getCredentialsErrorDisplay(HttpServletRequest request,
			HttpServletResponse response, Exception exception) {
		return new CredentialsErrorDisplay(response, exception);
	}

	@Override
	public RetrievalBeanFactory getRetrievalBeanFactory() {
		return RETRIEVAL_BEAN_FACTORY;
	}

	@Override
	public IEntity getEntity(String resourceClass) {
		return PLAModel.getInstance().getEntity(resourceClass);
	}
}
