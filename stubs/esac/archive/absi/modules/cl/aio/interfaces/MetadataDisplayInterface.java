/* Stand-in for the archive framework's MetadataDisplayInterface: something that writes a metadata answer. */
package esac.archive.absi.modules.cl.aio.interfaces;

public interface MetadataDisplayInterface {

	/** Writes the answer to the response. */
	void show() throws Exception;
}
