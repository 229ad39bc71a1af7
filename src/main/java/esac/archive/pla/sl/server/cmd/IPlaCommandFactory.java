/*
 * Declares one factory method per PLA-specific server operation. Each method packs its arguments
 * into an IRequestManagerCommand whose execute runs the operation later. Most take the
 * IQueryManagerPla the command runs against. The operations acting for a person also take the
 * UserTO.
 */
package esac.archive.pla.sl.server.cmd;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifsd.model.IDataDistributionIfsd;
import esac.archive.absi.interfaces.sl.requestmanager.cmd.IRequestManagerCommand;
import esac.archive.absi.modules.common.querybean.QueryBean;
import esac.archive.absi.modules.common.querybean.geometry.IShape;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.pla.common.model.utils.ExtendedQueryBean;
import esac.archive.pla.ifsd.model.actions.IQueryManagerPla;

import java.util.List;

/**
 * The PLA server operations beyond the framework's ones, each created as a command.
 */
public interface IPlaCommandFactory {

	IRequestManagerCommand getAuthenticatedExecuteQueryCmd(IQueryManagerPla queryManager, QueryBean queryBean,
			UserTO user);

	IRequestManagerCommand getAuthenticatedExecuteTwoStepsQueryCmd(IQueryManagerPla queryManager,
			QueryBean queryBean, IEntity coreEntity, UserTO user);

	IRequestManagerCommand getDataSizeRetrievalCommand(IDataDistributionIfsd dataDistribution,
			RetrievalBean retrievalBean, UserTO user);

	/**
	 * LogUserActionCommand takes these same arguments and returns null after writing the log
	 * entry.
	 */
	IRequestManagerCommand getLogUserActionCmd(IQueryManagerPla queryManager, UserTO user, String userAction);

	/**
	 * LoginCommand takes the same pair and returns the query manager's login result.
	 */
	IRequestManagerCommand getLoginCmd(IQueryManagerPla queryManager, UserTO user);

	/**
	 * ResolveTargetCommand takes the same pair; a null service is reported as SIMBAD in its
	 * result.
	 */
	IRequestManagerCommand getResolveTargetCmd(String targetName, String service);

	/**
	 * GetIntersectingODsCommand takes these arguments; in it, only Circle regions succeed.
	 */
	IRequestManagerCommand getIntersectingODsCommand(IQueryManagerPla queryManager, IShape roi,
			List<Integer> frequencies);

	/**
	 * GetOdsPerPixelCommand takes these same three arguments.
	 */
	IRequestManagerCommand getOdsPerPixelCommand(IQueryManagerPla queryManager, Integer pixel, Integer frequency);

	IRequestManagerCommand getExecuteExtendedQueryCommand(IQueryManagerPla queryManager,
			ExtendedQueryBean extendedQuery, UserTO user, Attribute groupingAttr, Boolean authenticatedQuery);
}
