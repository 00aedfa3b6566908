// Stand-in for JDeveloper's oracle.javatools.data.HashStructure: an ordered map of properties.
package oracle.javatools.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class HashStructure
{
    private final Map<String, Object> _map = new LinkedHashMap<String, Object>();

    protected HashStructure()
    {
    }

    public static HashStructure newInstance()
    {
        return new HashStructure();
    }

    public String getString(String key, String defaultValue)
    {
        Object v = _map.get(key);
        return v instanceof String ? (String)v : defaultValue;
    }

    public void putString(String key, String value)
    {
        _map.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        Object v = _map.get(key);
        return v instanceof Boolean ? (Boolean)v : defaultValue;
    }

    public void putBoolean(String key, boolean value)
    {
        _map.put(key, value);
    }

    public HashStructure getHashStructure(String key)
    {
        Object v = _map.get(key);
        return v instanceof HashStructure ? (HashStructure)v : null;
    }

    public void putHashStructure(String key, HashStructure value)
    {
        _map.put(key, value);
    }

    public ListStructure getListStructure(String key)
    {
        Object v = _map.get(key);
        return v instanceof ListStructure ? (ListStructure)v : null;
    }

    public void putListStructure(String key, ListStructure value)
    {
        _map.put(key, value);
    }

    public boolean containsKey(String key)
    {
        return _map.containsKey(key);
    }

    public Object remove(String key)
    {
        return _map.remove(key);
    }

    public int size()
    {
        return _map.size();
    }

    public void clear()
    {
        _map.clear();
    }

    /** Makes the target a deep copy of this structure. */
    public void copyTo(HashStructure target)
    {
        target.clear();
        for (Map.Entry<String, Object> e : _map.entrySet())
            target._map.put(e.getKey(), copyOf(e.getValue()));
    }

    static Object copyOf(Object value)
    {
        if (value instanceof HashStructure)
        {
            HashStructure copy = newInstance();
            ((HashStructure)value).copyTo(copy);
            return copy;
        }
        return value instanceof ListStructure ? ((ListStructure)value).copy() : value;
    }
}
