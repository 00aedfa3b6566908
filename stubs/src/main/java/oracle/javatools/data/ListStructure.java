// Stand-in for JDeveloper's oracle.javatools.data.ListStructure: an ordered list of values.
package oracle.javatools.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListStructure
{
    private final List<Object> _list = new ArrayList<Object>();

    protected ListStructure()
    {
    }

    public static ListStructure newInstance()
    {
        return new ListStructure();
    }

    public boolean add(Object value)
    {
        return _list.add(value);
    }

    public boolean contains(Object value)
    {
        return _list.contains(value);
    }

    public boolean remove(Object value)
    {
        return _list.remove(value);
    }

    public Iterator<Object> iterator()
    {
        return _list.iterator();
    }

    ListStructure copy()
    {
        ListStructure copy = newInstance();
        for (Object v : _list)
            copy._list.add(HashStructure.copyOf(v));
        return copy;
    }
}
