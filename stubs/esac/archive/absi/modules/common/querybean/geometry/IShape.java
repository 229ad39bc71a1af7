/* Stand-in for the archive framework's IShape: a region of the sky used in a geometrical condition. */
package esac.archive.absi.modules.common.querybean.geometry;

import java.io.Serializable;

public interface IShape extends Serializable {
}
