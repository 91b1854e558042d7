/*
 * Contract for a sink that receives one log entry: priority, tag, message and throwable.
 */
package earth.odi.service.google_place.logger;

public interface LogNode {

    void println(int priority, String tag, String msg, Throwable tr);

}
