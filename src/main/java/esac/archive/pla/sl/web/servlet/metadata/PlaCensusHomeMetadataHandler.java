/*
 * Handles the census home metadata query by delegating to PlaMetadataHandler and then logging a
 * QUERY_HOME_METADATA action for the user resolved from the request and its origin.
 */
package esac.archive.pla.sl.web.servlet.metadata;

import esac.archive.pla.sl.web.servlet.PlaMetadataHandler;
import esac.archive.pla.sl.web.util.PlaBackEndUtils;
import esac.archive.pla.sl.web.util.PlaUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlaCensusHomeMetadataHandler extends PlaMetadataHandler{
    private static final long serialVersionUID = 6216204683369255664L;
    
    private static final Logger LOG = Logger.getLogger(PlaCensusHomeMetadataHandler.class);
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        LOG.debug("Into PlaCensusHomeMetadataHandler.doGet()");
        
        // Logging runs only after the parent returns normally; if super.doGet throws, no action is
        // recorded.
        super.doGet(request, response);
        
        String origin = PlaUtils.getOrigin(request);
        PlaBackEndUtils.logUserAction(PlaUtils.getPlaUserDetails(request, origin), "QUERY_HOME_METADATA", request);
    }

}
