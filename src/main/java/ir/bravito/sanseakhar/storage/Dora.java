/*
 * Persists values of any type in a private SharedPreferences file in encrypted form. put turns a
 * value into JSON with ValueConverter, encrypts it with Conceal using the preference key as the
 * entity, Base64-encodes the ciphertext and adds a type header before Prefs saves it. get loads
 * the string, splits the header into a TypeInfo with decodeHeader, decrypts the payload and lets
 * ValueConverter rebuild the value from the recorded kind and classes. Because the key is also the
 * entity, a stored string only decrypts when read back under the same key. A single Crypto
 * instance is built lazily and shared by every call.
 */
package ir.bravito.sanseakhar.storage;

import android.util.Base64;
import android.util.Log;

import com.facebook.android.crypto.keychain.AndroidConceal;
import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;

import ir.bravito.sanseakhar.MyApplication;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Dora
{
    /**
     * Built on first use by getCipher and reused afterwards; encrypt and decrypt reach it only
     * through that method.
     */
    private static Crypto cipher;
  
    /**
     * Returns true only when the value was serialized, encrypted, framed and committed. Each
     * failing stage ends with false rather than an exception from this method. A null value
     * deletes the key instead, so put(key, null) returns the result of remove.
     */
    public static <T> boolean put(String key, T value)
    {
        boolean retVal = false;
        log("Dora.put -> key: " + key + ", value: " + value);
        if (value == null)
        {
            log("Dora.put -> Value is null. Any existing value will be deleted with the given key");
            retVal = remove(key);
        }
        else
        {

            String encodedObject = ValueConverter.serialize(value);
            log("Dora.put -> Converted to " + encodedObject);
            if (encodedObject == null)
            {
                log("Dora.put -> Converter failed");
            }
            else
            {
                String encoded = null;
                try
                {
                    // encrypt swallows its own exceptions and returns null, so the null check
                    // below is what detects a failed encryption.
                    encoded = encrypt(key, encodedObject);
                    log("Dora.put -> Encrypted to  " + encoded);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (encoded == null)
                {
                    log("Dora.put -> Encryption failed");
                }
                else
                {
                    // The header comes from the runtime class of value, not from T, so a
                    // List<String> holding "a" is recorded as kind '1' with element class
                    // java.lang.String.
                    String serialized = encodeHeader(encoded, value);
                    log("Dora.put -> Serialized to" + serialized);
                    if (serialized == null)
                    {
                        log("Dora.put -> Serialization failed");
                    }
                    else
                    {
                        if (Prefs.save(key, serialized))
                        {
                            log("Dora.put -> Stored successfully");
                            retVal = true;
                        }
                        else
                        {
                            log("Dora.put -> Store operation failed");
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * T is inferred from the caller and cast unchecked, while the real type comes from the stored
     * header, so asking for the wrong type fails with ClassCastException where the result is used.
     * Null is returned for a null key, a missing entry, a failed decrypt or a failed conversion,
     * so callers cannot tell an absent entry from an unreadable one.
     */
    public static <T> T get(String key)
    {
        T retVal = null;

        log("Dora.get -> key: " + key);
        if (key == null)
        {
            log("Dora.get -> null key, returning null value ");
        }
        else
        {
            String storedValue = Prefs.load(key);
            log("Dora.get -> Fetched from storage : " + storedValue);
            if (storedValue == null)
            {
                log("Dora.get -> Fetching from storage failed");
            }
            else
            {
                TypeInfo typeInfo = decodeHeader(storedValue);
                log("Dora.get -> Deserialized");
                if (typeInfo == null)
                {
                    log("Dora.get -> Deserialization failed");
                }
                else
                {
                    String decrypted = null;
                    try
                    {
                        decrypted = decrypt(key, typeInfo.payload);
                        log("Dora.get -> Decrypted to : " + decrypted);
                    }
                    catch (Exception e)
                    {
                        log("Dora.get -> Decrypt failed: " + e.getMessage());
                    }
                    if (decrypted == null)
                    {
                        log("Dora.get -> Decrypt failed");
                    }
                    else
                    {
                        try
                        {
                            retVal = ValueConverter.deserialize(decrypted, typeInfo);
                            log("Dora.get -> Converted to : " + retVal);
                        }
                        catch (Exception e)
                        {
                            log("Dora.get -> Converter failed");
                        }
                    }
                }
            }
        }
        return retVal;
    }

    public static boolean remove(String... keys)
    {
        return Prefs.removeAll(keys);
    }

    /**
     * Encrypts with the key-bound entity and returns Base64 without line breaks, or null on any
     * exception. The Base64 alphabet contains neither '#' nor '@', which lets decodeHeader split
     * the stored string on those characters without cutting into the payload.
     */
    static String encrypt(String entityName, String value)
    {
        String retVal = null;

        try
        {
            Entity entity = Entity.create(entityName);
            // getBytes uses the platform default charset, and decrypt rebuilds the text with new
            // String(bytes) in that same charset.
            retVal = Base64.encodeToString(getCipher().encrypt(value.getBytes(), entity), Base64.NO_WRAP);
        }
        catch (Exception e)
        {

        }

        return retVal;
    }

    static String decrypt(String entityName, String value)
    {
        String retVal = null;
        try
        {
            Entity entity = Entity.create(entityName);
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            bytes = getCipher().decrypt(bytes, entity);
            retVal = new String(bytes);
        }
        catch (Exception e)
        {

        }
        return retVal;
    }

    /**
     * Creates the Crypto on the first call from a 256-bit key chain backed by shared preferences
     * of the application; later calls return the same instance.
     */
    static Crypto getCipher()
    {
        if (cipher == null)
        {
            MyApplication app = MyApplication.getInstance();
            SharedPrefsBackedKeyChain keyChain = new SharedPrefsBackedKeyChain(app, CryptoConfig.KEY_256);
            cipher = AndroidConceal.get().createDefaultCrypto(keyChain);
        }
        return cipher;
    }

    // Stored layout: typeName#subTypeName#<kind>V@<payload>
    static <T> String encodeHeader(String encrypted, T value)
    {
        String typeName = "";
        String subTypeName = "";
        char kind;
        // Kinds are '0' for a plain value, '1' for a list, '2' for a map and '3' for a set.
        // Collection element classes are read from the first element only. An empty collection
        // leaves the names empty, which later yields an empty collection on read. For example, an
        // ArrayList of Integers becomes java.lang.Integer##1V@ followed by the ciphertext.
        if (List.class.isAssignableFrom(value.getClass()))
        {
            List list = (List) value;
            if (!list.isEmpty())
            {
                typeName = list.get(0).getClass().getName();
            }
            kind = '1';
        }
        else if (Map.class.isAssignableFrom(value.getClass()))
        {
            Map map = (Map) value;
            Iterator iterator;
            if (!map.isEmpty() && (iterator = map.entrySet().iterator()).hasNext())
            {
                // A map records the classes of its first entry's key and value, so {"a": 1} gives
                // java.lang.String#java.lang.Integer#2V@ and then the ciphertext.
                Map.Entry entry = (Map.Entry) iterator.next();
                typeName = entry.getKey().getClass().getName();
                subTypeName = entry.getValue().getClass().getName();
            }
            else
            {
                typeName = "";
                subTypeName = "";
            }
            kind = '2';
        }
        else if (Set.class.isAssignableFrom(value.getClass()))
        {
            Set set = (Set) value;
            if (!set.isEmpty())
            {
                Iterator iterator = set.iterator();
                if (iterator.hasNext())
                {
                    typeName = iterator.next().getClass().getName();
                }
            }
            kind = '3';
        }
        else
        {
            // A plain value records its own class, so the string "hi" is stored as
            // java.lang.String##0V@ plus the ciphertext.
            kind = '0';
            typeName = value.getClass().getName();
        }
        return typeName + "#" + subTypeName + "#" + kind + "V@" + encrypted;
    }

    static TypeInfo decodeHeader(String storedValue)
    {
        Class subType = null;
        // For java.lang.String##0V@X the split gives three parts. The empty middle part is kept
        // because split drops only trailing empty strings, and parts[2] begins with the kind
        // character.
        String[] parts = storedValue.split("#");
        char kind = parts[2].charAt(0);
        String typeName = parts[0];
        Class type;
        if (typeName != null && typeName.length() != 0)
        {
            try
            {
                // A name that cannot be resolved is logged and leaves type null.
                type = Class.forName(typeName);
            }
            catch (ClassNotFoundException e)
            {
                Log.d("DoraSerializer", e.getMessage());
                type = null;
            }
        }
        else
        {
            type = null;
        }
        String subTypeName = parts[1];
        if (subTypeName != null && subTypeName.length() != 0)
        {
            try
            {
                subType = Class.forName(subTypeName);
            }
            catch (ClassNotFoundException e)
            {
                Log.d("DoraSerializer", e.getMessage());
            }
        }
        // The payload is everything after the first '@' of the last part, so 0V@X yields X.
        String payload = extractPayload(parts[parts.length - 1]);
        return new TypeInfo(kind, payload, type, subType);
    }

    private static String extractPayload(String text)
    {
        int index = text.indexOf('@');
        if (index == -1)
        {
            throw new IllegalArgumentException("Text should contain delimiter");
        }
        index++;
        return text.substring(index);
    }

    private static void log(String msg)
    {
    }

}
