/*
 * Step names that ConfigLog wraps in brackets on start and finish lines.
 */
package provision.config;

public interface ConfigStep {


    String START = "start";
    String DOING = "doing";
    String FINISH = "finish";

}
