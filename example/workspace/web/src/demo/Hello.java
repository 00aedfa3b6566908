/*
 * Declares a web service named HelloService with one greeting operation.
 */
package demo;

import javax.jws.WebService;

/**
 * Greets its callers.
 */
@WebService(serviceName = "HelloService")
public class Hello
{
    public String sayHello(String name)
    {
        return "Hello " + name;
    }
}
