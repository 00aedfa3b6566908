// Stand-in for Eclipse WTP's org.eclipse.wst.server.core (the host IDE): runtimes listed in the
// workspace's .metadata/.plugins/org.eclipse.wst.server.core/runtimes.xml, read on each call as
// <runtimes><runtime id="..." name="..." location="/abs/path/wlserver"/></runtimes>.
package org.eclipse.wst.server.core;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ServerCore
{
    private ServerCore()
    {
    }

    public static IRuntime[] getRuntimes()
    {
        final File file = ResourcesPlugin.getWorkspace().getRoot().getLocation()
            .append( ".metadata/.plugins/org.eclipse.wst.server.core/runtimes.xml" ).toFile();

        if( !file.isFile() )
        {
            return new IRuntime[ 0 ];
        }
        try
        {
            final NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( file )
                .getElementsByTagName( "runtime" );
            final IRuntime[] runtimes = new IRuntime[ nodes.getLength() ];

            for( int i = 0; i < runtimes.length; i++ )
            {
                final Element element = (Element) nodes.item( i );

                runtimes[ i ] = new Runtime( element.getAttribute( "id" ), element.getAttribute( "name" ),
                                             new Path( element.getAttribute( "location" ) ) );
            }
            return runtimes;
        }
        catch( Exception e )
        {
            throw new IllegalStateException( "Cannot read " + file, e );
        }
    }

    /**
     * The runtime with that id, else the first with that name, else null.
     */
    public static IRuntime findRuntime( final String id )
    {
        // A null id gives null here, whereas WTP's findRuntime throws IllegalArgumentException.
        final IRuntime[] runtimes = getRuntimes();

        for( final IRuntime runtime : runtimes )
        {
            if( runtime.getId().equals( id ) )
            {
                return runtime;
            }
        }
        // The fallback to a match by name is this stub's own; WTP's findRuntime matches the id
        // only.
        for( final IRuntime runtime : runtimes )
        {
            if( runtime.getName().equals( id ) )
            {
                return runtime;
            }
        }
        return null;
    }

    private static final class Runtime implements IRuntime
    {
        private final String id;
        private final String name;
        private final IPath location;

        Runtime( final String id, final String name, final IPath location )
        {
            this.id = id;
            this.name = name;
            this.location = location;
        }

        @Override
        public String getName()
        {
            return this.name;
        }

        @Override
        public String getId()
        {
            return this.id;
        }

        @Override
        public IPath getLocation()
        {
            return this.location;
        }
    }
}
