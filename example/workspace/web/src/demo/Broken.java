package demo;

import javax.jws.WebService;

/**
 * Breaks a JAX-WS rule: an implementation class must not be final.
 */
@WebService
public final class Broken
{
    public int twice(int value)
    {
        return 2 * value;
    }
}
