// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.logging): a build message with the source
// position it is about (no URI when it is about no file).
package weblogic.wsee.tools.logging;

import java.net.URI;

public class LogEvent
{
    private final String text;
    private final URI sourceURI;
    private final int line;
    private final int column;

    public LogEvent(String text, URI sourceURI, int line, int column)
    {
        this.text = text;
        this.sourceURI = sourceURI;
        this.line = line;
        this.column = column;
    }

    public String getText()
    {
        return text;
    }

    public URI getSourceURI()
    {
        return sourceURI;
    }

    public int getLine()
    {
        return line;
    }

    public int getColumn()
    {
        return column;
    }
}
