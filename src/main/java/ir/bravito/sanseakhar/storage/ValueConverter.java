/*
 * Turns values into JSON through GsonHelper and back, choosing how to rebuild them from the kind
 * in a TypeInfo. Collections are first parsed without concrete element types. Each element is then
 * written back to JSON and parsed again with the class recorded in the header, so elements come
 * back as that class. When a needed class is missing, the collection branches return an empty
 * collection whatever the payload holds.
 */
package ir.bravito.sanseakhar.storage;

import com.google.gson.reflect.TypeToken;

import ir.rentarex.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ValueConverter
{
    public static <T> String serialize(T value)
    {
        return (value == null ? null : GsonHelper.toJson(value));
    }

    public static <T> T deserialize(String extractedObject, TypeInfo typeInfo) throws Exception
    {
        if (extractedObject == null)
        {
            return null;
        }

        T retVal = null;
        Class typ = typeInfo.type;
        Class subTyp = typeInfo.subType;

        // An unrecognised kind matches no case and returns null.
        switch (typeInfo.kind)
        {
            case '1':
                retVal = parseList(extractedObject, typ);
                break;
            case '2':
                retVal = parseMap(extractedObject, typ, subTyp);
                break;
            case '3':
                retVal = parseSet(extractedObject, typ);
                break;
            case '0':
                retVal = parseValue(extractedObject, typ);
                break;
        }

        return retVal;
    }

    private static <T> T parseValue(String extractedObject, Class<?> typ) throws Exception
    {
        return (T) GsonHelper.fromJson(extractedObject, typ);
    }

    /**
     * Receives typeInfo.type, the class of the first element, under the name subTyp; a null class
     * gives an empty ArrayList.
     */
    private static <T> T parseList(String extractedObject, Class<?> subTyp) throws Exception
    {
        List list;
        if (subTyp == null)
        {
            list = new ArrayList();
        } else
        {
            list = GsonHelper.fromJson(extractedObject, new TypeToken<List<T>>() {}.getType());

            for (int i = 0, size = list.size(); i < size; i++)
            {
                Object val = list.get(i);
                val = parseValue(GsonHelper.toJson(val), subTyp);
                list.set(i, val);
            }
        }

        return (T) list;
    }

    /**
     * The result is always a new HashSet, whatever set class was stored.
     */
    private static <T> T parseSet(String extractedObject, Class<?> subTyp) throws Exception
    {
        Set set = new HashSet();
        if (subTyp != null)
        {
            Set<?> setValues = GsonHelper.fromJson(extractedObject, new TypeToken<Set<T>>() {}.getType());
            Iterator iterator = setValues.iterator();
            while (iterator.hasNext())
            {
                Object val = iterator.next();
                val = parseValue(GsonHelper.toJson(val), subTyp);
                set.add(val);
            }
        }

        return (T) set;
    }

    /**
     * Needs both the key and value classes; with either one missing, the result is an empty
     * HashMap. Keys are parsed again with class k, just as values are with v.
     */
    private static <K, V, T> T parseMap(String extractedObject, Class<?> k, Class<?> v) throws Exception
    {
        Map map = new HashMap();
        if (k != null && v != null)
        {
            Map<K, V> mapValues = GsonHelper.fromJson(extractedObject, new TypeToken<Map<K, V>>() {}.getType());
            Set<Map.Entry<K, V>> entrySet = mapValues.entrySet();
            for (Map.Entry<K, V> entry : entrySet)
            {
                K key = entry.getKey();
                V val = entry.getValue();
                key = parseValue(serialize(key), k);
                val = parseValue(serialize(val), v);
                map.put(key, val);
            }
        }
        return (T) map;
    }
}
