package com.tangosol.util;

import com.tangosol.io.ExternalizableLite;
import com.tangosol.io.Serializer;
import com.tangosol.io.WriteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Static helpers that write and read packed numbers, objects and maps.
* <p>
* Packed format: the first byte holds a continuation bit (0x80), a sign bit
* (0x40) and the low 6 bits of the magnitude (the value itself, or ~value if
* negative); each following byte holds a continuation bit and the next 7
* bits.
*/
public class ExternalizableHelper
    {
    // ----- packed numbers -------------------------------------------------

    /**
    * Read a packed int.
    */
    public static int readInt(DataInput in)
            throws IOException
        {
        int     b     = in.readUnsignedByte();
        boolean fNeg  = (b & 0x40) != 0;
        int     n     = b & 0x3F;
        int     cBits = 6;
        while ((b & 0x80) != 0)
            {
            // An int takes at most 5 bytes (6 + 4 * 7 bits); a continuation bit on the fifth byte
            // is rejected.
            if (cBits > 31)
                {
                throw new IOException("packed int is too long");
                }
            b      = in.readUnsignedByte();
            n     |= (b & 0x7F) << cBits;
            cBits += 7;
            }
        // The complement undoes the writer's ~value; e.g. -1 is written as the single byte 0x40
        // and reads back as ~0.
        return fNeg ? ~n : n;
        }

    /**
    * Write a packed int.
    */
    public static void writeInt(DataOutput out, int n)
            throws IOException
        {
        int b = 0;
        if (n < 0)
            {
            b = 0x40;
            // For negative n, ~n is zero or positive, so the unsigned shifts below always reach
            // zero.
            n = ~n;
            }
        b |= n & 0x3F;
        // Example: 100 has low 6 bits 36, leaving 1, so the bytes are 0xA4 (36 with the
        // continuation bit) then 0x01.
        n >>>= 6;
        while (n != 0)
            {
            out.writeByte(b | 0x80);
            b     = n & 0x7F;
            n >>>= 7;
            }
        out.writeByte(b);
        }

    /**
    * Read a packed long.
    */
    public static long readLong(DataInput in)
            throws IOException
        {
        int     b     = in.readUnsignedByte();
        boolean fNeg  = (b & 0x40) != 0;
        long    l     = b & 0x3F;
        int     cBits = 6;
        while ((b & 0x80) != 0)
            {
            // A long takes at most 10 bytes (6 + 9 * 7 bits); a continuation bit on the tenth byte
            // is rejected.
            if (cBits > 63)
                {
                throw new IOException("packed long is too long");
                }
            b      = in.readUnsignedByte();
            l     |= ((long) (b & 0x7F)) << cBits;
            cBits += 7;
            }
        return fNeg ? ~l : l;
        }

    /**
    * Write a packed long.
    */
    public static void writeLong(DataOutput out, long l)
            throws IOException
        {
        int b = 0;
        if (l < 0L)
            {
            b = 0x40;
            // Same scheme as writeInt, but over 64 bits.
            l = ~l;
            }
        b |= (int) (l & 0x3F);
        l >>>= 6;
        while (l != 0L)
            {
            out.writeByte(b | 0x80);
            b     = (int) (l & 0x7F);
            l >>>= 7;
            }
        out.writeByte(b);
        }

    // ----- objects --------------------------------------------------------

    /**
    * Write a type byte then the value; an ExternalizableLite writes its class
    * name then its state, and other unknown types are Java-serialized.
    */
    public static void writeObject(DataOutput out, Object o)
            throws IOException
        {
        // The first matching test picks the type byte; readObject must decode each code the same
        // way.
        if (o == null)
            {
            out.writeByte(T_NULL);
            }
        else if (o instanceof Integer)
            {
            out.writeByte(T_INTEGER);
            writeInt(out, ((Integer) o).intValue());
            }
        else if (o instanceof Long)
            {
            out.writeByte(T_LONG);
            writeLong(out, ((Long) o).longValue());
            }
        else if (o instanceof String)
            {
            out.writeByte(T_STRING);
            // Strings go as UTF-8 with a packed length, so the length counts bytes, not chars.
            writeBytes(out, ((String) o).getBytes(StandardCharsets.UTF_8));
            }
        else if (o instanceof Boolean)
            {
            out.writeByte(T_BOOLEAN);
            out.writeBoolean(((Boolean) o).booleanValue());
            }
        else if (o instanceof byte[])
            {
            out.writeByte(T_BYTES);
            writeBytes(out, (byte[]) o);
            }
        else if (o instanceof Binary)
            {
            out.writeByte(T_BINARY);
            writeBytes(out, ((Binary) o).toByteArray());
            }
        else if (o instanceof ExternalizableLite)
            {
            out.writeByte(T_EXTERNALIZABLE_LITE);
            // The class name lets the reader construct the object; no length follows the state, so
            // readExternal must read exactly what writeExternal wrote.
            writeBytes(out, o.getClass().getName().getBytes(StandardCharsets.UTF_8));
            ((ExternalizableLite) o).writeExternal(out);
            }
        else
            {
            // The object is serialized into its own buffer first so its length can be written
            // ahead of the bytes; close flushes the stream.
            ByteArrayOutputStream streamBytes = new ByteArrayOutputStream();
            ObjectOutputStream    streamObj   = new ObjectOutputStream(streamBytes);
            streamObj.writeObject(o);
            streamObj.close();

            out.writeByte(T_SERIALIZED);
            writeBytes(out, streamBytes.toByteArray());
            }
        }

    /**
    * Read a value written by writeObject.
    */
    public static Object readObject(DataInput in)
            throws IOException
        {
        return readObject(in, null);
        }

    /**
    * Read a value written by writeObject, resolving classes with the loader.
    */
    private static Object readObject(DataInput in, ClassLoader loader)
            throws IOException
        {
        int nType = in.readUnsignedByte();
        switch (nType)
            {
            case T_NULL:
                return null;

            case T_INTEGER:
                return Integer.valueOf(readInt(in));

            case T_LONG:
                return Long.valueOf(readLong(in));

            case T_STRING:
                return new String(readBytes(in), StandardCharsets.UTF_8);

            case T_BOOLEAN:
                return Boolean.valueOf(in.readBoolean());

            case T_BYTES:
                return readBytes(in);

            case T_BINARY:
                return new Binary(readBytes(in));

            // Skips the decoration id and value and returns what follows; the recursion skips
            // several decorations in a row.
            case T_DECORATED:
                readInt(in);
                readObject(in, loader);
                return readObject(in, loader);

            case T_EXTERNALIZABLE_LITE:
                {
                ExternalizableLite o = instantiate(
                        new String(readBytes(in), StandardCharsets.UTF_8), loader);
                o.readExternal(in);
                return o;
                }

            case T_SERIALIZED:
                {
                // With no loader given, the context class loader is tried first; a class it lacks
                // falls back to ObjectInputStream's default lookup.
                final ClassLoader loaderClz = loader == null
                        ? Base.getContextClassLoader() : loader;
                ObjectInputStream stream = new ObjectInputStream(
                        new ByteArrayInputStream(readBytes(in)))
                    {
                    protected Class resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException
                        {
                        try
                            {
                            return Class.forName(desc.getName(), false, loaderClz);
                            }
                        catch (ClassNotFoundException e)
                            {
                            return super.resolveClass(desc);
                            }
                        }
                    };
                try
                    {
                    return stream.readObject();
                    }
                catch (ClassNotFoundException e)
                    {
                    // Wrapped so callers handle only IOException.
                    throw new IOException("class not found: " + e.getMessage(), e);
                    }
                }

            default:
                // An unknown code fails instead of reading on from an unknown position.
                throw new IOException("unknown type: " + nType);
            }
        }

    /**
    * Write the value with writeObject into a new Binary.
    */
    public static Binary toBinary(Object o)
        {
        try
            {
            BinaryWriteBuffer buf = new BinaryWriteBuffer(64);
            writeObject(buf.getBufferOutput(), o);
            return buf.toBinary();
            }
        catch (IOException e)
            {
            throw new WrapperException(e);
            }
        }

    /**
    * Return the binary with a decoration of the id added in front; reading
    * it back gives the value as before.
    */
    public static Binary decorate(Binary bin, int nId, Object oDecoration)
        {
        try
            {
            BinaryWriteBuffer        buf = new BinaryWriteBuffer(bin.length() + 16);
            WriteBuffer.BufferOutput out = buf.getBufferOutput();
            // Layout: decoration type byte, packed id, decoration value, then the original bytes
            // unchanged, so readObject skips the decoration and getDecoration walks it.
            out.writeByte(T_DECORATED);
            writeInt(out, nId);
            writeObject(out, oDecoration);
            out.write(bin.toByteArray());
            return buf.toBinary();
            }
        catch (IOException e)
            {
            throw new WrapperException(e);
            }
        }

    /**
    * Return the binary's decoration of the id, or null.
    */
    public static Object getDecoration(Binary bin, int nId)
        {
        try
            {
            DataInput in = bin.getBufferInput();
            // The newest decoration is outermost, so with a repeated id the most recent one is
            // found first; the loop ends at the first byte that is not a decoration code.
            while (in.readUnsignedByte() == T_DECORATED)
                {
                int    nDeco = readInt(in);
                Object oDeco = readObject(in);
                if (nDeco == nId)
                    {
                    return oDeco;
                    }
                }
            return null;
            }
        catch (IOException e)
            {
            throw new WrapperException(e);
            }
        }

    /**
    * Read the value that toBinary wrote; null reads as null.
    */
    public static Object fromBinary(Binary bin)
        {
        // A null binary reads as null, not as a failure.
        if (bin == null)
            {
            return null;
            }
        try
            {
            return readObject(bin.getBufferInput());
            }
        catch (IOException e)
            {
            throw new WrapperException(e);
            }
        }

    /**
    * The same as fromBinary(bin); the serializer may be null.
    */
    public static Object fromBinary(Binary bin, Serializer serializer)
        {
        // The serializer is not used; the result is the same for any serializer.
        return fromBinary(bin);
        }

    /**
    * Write a non-null flag, the class name and the state of the object.
    */
    public static void writeExternalizableLite(DataOutput out, ExternalizableLite o)
            throws IOException
        {
        // The flag lets a null object round-trip without a class name.
        out.writeBoolean(o != null);
        if (o != null)
            {
            // The name is written as a typed String, which readExternalizableLite casts back.
            writeObject(out, o.getClass().getName());
            o.writeExternal(out);
            }
        }

    /**
    * Read an object written by writeExternalizableLite.
    */
    public static ExternalizableLite readExternalizableLite(DataInput in)
            throws IOException
        {
        if (!in.readBoolean())
            {
            return null;
            }
        ExternalizableLite o = instantiate((String) readObject(in), null);
        o.readExternal(in);
        return o;
        }

    // ----- collections ----------------------------------------------------

    /**
    * Write the collection's size then each item with writeObject.
    */
    public static void writeCollection(DataOutput out, Collection coll)
            throws IOException
        {
        // Count and items come from one array, so the count written always matches the number of
        // items.
        Object[] ao = coll.toArray();
        writeInt(out, ao.length);
        for (int i = 0; i < ao.length; i++)
            {
            writeObject(out, ao[i]);
            }
        }

    /**
    * Read items written by writeCollection into the collection.
    */
    public static void readCollection(DataInput in, Collection coll, ClassLoader loader)
            throws IOException
        {
        int cItems = readInt(in);
        for (int i = 0; i < cItems; i++)
            {
            // Items are added in stream order; what happens to duplicates depends on the
            // collection.
            coll.add(readObject(in, loader));
            }
        }

    // ----- maps -----------------------------------------------------------

    /**
    * Write the map's size then each key and value with writeObject.
    */
    public static void writeMap(DataOutput out, Map map)
            throws IOException
        {
        // Entries are copied first so the count written matches the entries written.
        List listEntry = new ArrayList(map.entrySet());
        writeInt(out, listEntry.size());
        for (Iterator iter = listEntry.iterator(); iter.hasNext(); )
            {
            Map.Entry entry = (Map.Entry) iter.next();
            writeObject(out, entry.getKey());
            writeObject(out, entry.getValue());
            }
        }

    /**
    * Read entries written by writeMap into the map.
    */
    public static void readMap(DataInput in, Map map, ClassLoader loader)
            throws IOException
        {
        int cEntries = readInt(in);
        for (int i = 0; i < cEntries; i++)
            {
            Object oKey   = readObject(in, loader);
            Object oValue = readObject(in, loader);
            // When a key repeats, the later value replaces the earlier one.
            map.put(oKey, oValue);
            }
        }

    // ----- internal -------------------------------------------------------

    /**
    * Load the named class (the loader, else the context loader, else this
    * class's loader) and construct it with its public no-arg constructor.
    */
    private static ExternalizableLite instantiate(String sName, ClassLoader loader)
            throws IOException
        {
        try
            {
            Class clz;
            try
                {
                // The class is loaded without initializing it; it initializes when constructed
                // below.
                clz = Class.forName(sName, false,
                        loader == null ? Base.getContextClassLoader() : loader);
                }
            catch (ClassNotFoundException e)
                {
                // Falls back to the loader of this class when the first loader cannot find the
                // name.
                clz = Class.forName(sName, false, ExternalizableHelper.class.getClassLoader());
                }
            // Needs a public no-arg constructor; a class that is not an ExternalizableLite fails
            // the cast and becomes an IOException below.
            return (ExternalizableLite) clz.getConstructor().newInstance();
            }
        catch (ReflectiveOperationException | ClassCastException e)
            {
            throw new IOException("cannot instantiate " + sName + ": " + e, e);
            }
        }

    /**
    * Write a packed length then the bytes.
    */
    private static void writeBytes(DataOutput out, byte[] ab)
            throws IOException
        {
        writeInt(out, ab.length);
        out.write(ab);
        }

    /**
    * Read a packed length then that many bytes.
    */
    private static byte[] readBytes(DataInput in)
            throws IOException
        {
        int cb = readInt(in);
        // A negative length is rejected before the array is allocated.
        if (cb < 0)
            {
            throw new IOException("negative length: " + cb);
            }
        byte[] ab = new byte[cb];
        // A short stream ends in EOFException instead of returning a partial array.
        in.readFully(ab);
        return ab;
        }

    // ----- constants ------------------------------------------------------

    private static final int T_NULL                = 0;
    /**
     * These codes, T_NULL included, are written into the data; changing a value makes existing
     * binaries unreadable.
     */
    private static final int T_INTEGER             = 1;
    private static final int T_LONG                = 2;
    private static final int T_STRING              = 3;
    private static final int T_BOOLEAN             = 4;
    private static final int T_BYTES               = 5;
    private static final int T_BINARY              = 6;
    private static final int T_SERIALIZED          = 7;
    private static final int T_EXTERNALIZABLE_LITE = 8;
    private static final int T_DECORATED           = 9;
    }
