/*
 * Stand-in for the archive framework's ProjectClassesFactory: what a project gives the framework
 * (its server, views, error displays, retrieval bean factory and entities). EnvironmentDefs creates
 * the project's subclass named in the settings.
 */
package esac.archive.absi.modules.cl.aio.factory;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.sl.requestmanager.IRequestManager;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;
import esac.archive.absi.modules.cl.aio.view.CredentialsErrorDisplay;
import esac.archive.absi.modules.cl.aio.view.MetadataErrorDisplay;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ProjectClassesFactory {

	public abstract IRequestManager getServer();

	/** The view that writes the container's result in its return type. */
	public abstract MetadataDisplayInterface getMetadataDisplay(HttpServletRequest request,
			HttpServletResponse response, DataContainer dataContainer) throws Exception;

	public abstract MetadataErrorDisplay getMetadataErrorDisplay(HttpServletRequest request,
			HttpServletResponse response, Exception exception, String returnType);

	public abstract CredentialsErrorDisplay getCredentialsErrorDisplay(HttpServletRequest request,
			HttpServletResponse response, Exception exception);

	public abstract RetrievalBeanFactory getRetrievalBeanFactory();

	/** The entity of that name, null when there is none. */
	public abstract IEntity getEntity(String resourceClass);
}
