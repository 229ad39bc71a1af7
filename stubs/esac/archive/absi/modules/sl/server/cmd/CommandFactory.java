/* Stand-in for the archive framework's CommandFactory, the base of the project's command factory; callers need nothing of it. */
package esac.archive.absi.modules.sl.server.cmd;

public class CommandFactory {
}
