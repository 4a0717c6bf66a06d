/*
 * Holds a decoded storage header: the kind character, the Base64 payload, and the element or key
 * class plus the value class, each null when unknown.
 */
package ir.bravito.sanseakhar.storage;

final class TypeInfo
{
    final String payload;
    final Class type;
    final Class subType;
    final char kind;

    TypeInfo(char kind, String payload, Class type, Class subType)
    {
        this.payload = payload;
        this.type = type;
        this.subType = subType;
        this.kind = kind;
    }
}
