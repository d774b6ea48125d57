// Stand-in for the platform's AICommand: the command code and parameters an AI assistant sends.
package kd.bos.entity.api;

import java.util.Map;

public class AICommand {

    private final String command;
    private final Map<String, Object> parameter;

    public AICommand(String command, Map<String, Object> parameter) {
        this.command = command;
        this.parameter = parameter;
    }

    public String getCommand() {
        return command;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }
}
