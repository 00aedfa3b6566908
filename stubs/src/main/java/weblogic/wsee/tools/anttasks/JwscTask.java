// Stand-in for WebLogic's JWS tools (weblogic.wsee.tools.anttasks): the jwsc task settings the
// compiler is given; only the fork flag is set by the project, and it is kept.
package weblogic.wsee.tools.anttasks;

public class JwscTask
{
    private boolean fork;

    public void setFork(boolean fork)
    {
        this.fork = fork;
    }
}
