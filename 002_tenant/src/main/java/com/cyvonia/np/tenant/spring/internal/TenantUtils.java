/*
 * Static conversions for tenant data: UUIDs to and from 16 bytes or hex text, loose numbers and
 * booleans, and column or property names reduced to one form for matching. Every converter passes
 * null through as null, and any failure to convert ends in ValueConvertException rather than a
 * NumberFormatException.
 */
package com.cyvonia.np.tenant.spring.internal;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * 租户工具类
 *
 */
public final class TenantUtils {

    private TenantUtils() {
    }

    /**
     * The 16 bytes of the id, most significant half first, as stored in binary id columns.
     */
    public static byte[] toBytes(UUID id) {
        if (id == null) {
            return null;
        }
        // ByteBuffer writes big-endian by default, so the first byte is the top byte of the most
        // significant half.
        return ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
    }

    /**
     * Reads an id given as a UUID, 16 bytes, or text (32 hex digits, with or without dashes).
     */
    public static UUID toUUID(Object value) {
        if (value == null || value instanceof UUID) {
            return (UUID) value;
        }
        try {
            // Only an array of exactly 16 bytes is read as raw bytes, in the same order toBytes
            // writes them.
            if (value instanceof byte[] && ((byte[]) value).length == 16) {
                ByteBuffer buffer = ByteBuffer.wrap((byte[]) value);
                return new UUID(buffer.getLong(), buffer.getLong());
            }
            // Dashes are removed wherever they are, so both the 36-character form and 32 bare hex
            // digits reach the length check.
            String text = value.toString().replace("-", "");
            if (text.length() == 32) {
                // parseUnsignedLong accepts halves above Long.MAX_VALUE: ffffffffffffffff becomes
                // -1 instead of failing as parseLong would.
                return new UUID(Long.parseUnsignedLong(text.substring(0, 16), 16), Long.parseUnsignedLong(text.substring(16), 16));
            }
        } catch (NumberFormatException e) {
            throw new ValueConvertException(e);
        }
        throw new ValueConvertException("Cannot convert [" + value + "] to UUID");
    }

    public static Integer toInt(Object value) {
        Long l = toLong(value);
        // intValue keeps only the low 32 bits, so 4294967297 becomes 1.
        return l != null ? Integer.valueOf(l.intValue()) : null;
    }

    public static Long toLong(Object value) {
        if (value == null || value instanceof Number) {
            // longValue drops any fraction, so the number 2.9 gives 2, while the text "2.9" below
            // throws.
            return value != null ? Long.valueOf(((Number) value).longValue()) : null;
        }
        try {
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new ValueConvertException(e);
        }
    }

    public static Boolean toBool(Object value) {
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue is taken first, so 0.5 truncates to 0 and gives false.
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        // After trimming, only true or false in any case, or the digits 1 and 0, are accepted;
        // "yes" throws.
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return Boolean.FALSE;
        }
        throw new ValueConvertException("Cannot convert [" + value + "] to boolean");
    }

    public static String toStr(Object value) {
        return value != null ? value.toString() : null;
    }

    /**
     * Column or property name without underscores, in lower case: "TENANT_ID" and "tenantId" give
     * "tenantid".
     */
    public static String normalize(String name) {
        // toLowerCase() without arguments uses the default locale.
        return name != null ? name.replace("_", "").toLowerCase() : null;
    }
}
