/*
 * Blocking helpers for closing, reading and copying streams. toByteArray buffers a whole stream
 * through copy, readFullyLong narrows its size and delegates to readFully, and toStringWithCharset
 * decodes through an InputStreamReader. None of the read or copy helpers closes the streams it is
 * given; closeQuietly is provided for that.
 */
package com.galsavan.cloud.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Title: StreamUtils</p>
 * Description:流操作的工具类。<br/>
 * <p>
 * 1. copy 读取InputStream，写入OutputStream。</br>
 * 2. readFully 从InputStream读取指定长度的数据。</br>
 * 3. closeQuietly 关闭流。</br>
 * 4. toByteArray 将InputStream的数据转换为字节数组。</br>
 * 5.toStringWithCharset从一个流中读取所有数据到string
 */
public class StreamUtils {

    /**
     * 读写时使用的缓存大小
     */
    public static final int BUFFER_SIZE = 1024;

    /**
     * InputStream.read and Reader.read return -1 at end of stream.
     */
    private static final int EOF = -1;

    /**
     * 关闭流
     *
     * @param object
     */
    public static void closeQuietly(Object object) {
        // The casts select the typed overloads at compile time, so this does not recurse into
        // itself. A null or an object of any other type is ignored.
        if (object instanceof InputStream) {
            closeQuietly((InputStream) object);
        } else if (object instanceof OutputStream) {
            closeQuietly((OutputStream) object);
        } else if (object instanceof Reader) {
            closeQuietly((Reader) object);
        } else if (object instanceof Writer) {
            closeQuietly((Writer) object);
        }
    }

    /**
     * A failed close is printed and not rethrown, so the caller never sees the IOException.
     */
    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 说明：long类型读取，将输入流读到数组里面。与readFully底层接口一样。
     *
     * @param inStream
     * @param size
     * @return byte[] byte字节数组
     * @throws IOException
     */
    public static byte[] readFullyLong(InputStream inStream, long size) throws IOException {
        // 不可以大于 Integer类型的最大值。
        if (size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Size cannot be greater than Integer max value: " + size);
        }

        // The check above passes negative sizes through; readFully then rejects them, since for
        // example -1 stays -1 after the cast.
        return readFully(inStream, (int) size);
    }

    /**
     * 从一个输入流中读取指定长度的字节。读到的字节数不足size时抛出IOException。
     *
     * @param inStream 输入流
     * @param size     要读取的字节数
     * @return byte[] byte字节数组
     * @throws IOException
     */

    public static byte[] readFully(InputStream inStream, int size) throws IOException {

        if (size < 0) {
            throw new IllegalArgumentException("Size must be equal or greater than zero: " + size);
        }

        if (size == 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[size];
        int readed = 0; // 当前已读字节数
        // read may return fewer bytes than asked, so the loop keeps reading at offset readed. With
        // size 10 and reads of 4 then 6 it finishes in two passes. If EOF comes after 4 bytes, it
        // throws with current 4 and expected 10.
        do {
            int n = inStream.read(bytes, readed, size - readed);// 当前读到的字节数
            if (n == EOF) {
                break;
            }
            readed += n;
        } while (readed < size);
        if (readed != size) {
            throw new IOException("Unexpected readed size. current: " + readed + ", excepted: " + size);
        }

        return bytes;
    }

    /**
     * 将 InputStream 转换成 byte[]。
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        // BUFFER_SIZE is only the starting capacity; the output grows as copy writes into it.
        ByteArrayOutputStream output = new ByteArrayOutputStream(BUFFER_SIZE);
        copy(input, output);
        return output.toByteArray();
    }

    /**
     * 从输入流读内容，写入到输出流。
     *
     * @param input  input 输入流
     * @param output 输出流
     * @return int 总量，返回值为本次copy的总量，字节数为单位。
     * @throws IOException
     */
    public static int copy(InputStream input, OutputStream output)
            throws IOException {
        Preconditions.checkNotNull(input, "No InputStream specified");
        Preconditions.checkNotNull(output, "No OutputStream specified");
        byte[] buffer = new byte[BUFFER_SIZE];
        int count = 0; // 总大小
        int n = 0; // 当次读取量
        // 当次读取量==-1.结束
        while (EOF != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            // The total is an int, so for more than Integer.MAX_VALUE bytes the returned count
            // wraps to a negative value; the copy itself still completes.
            count += n;
        }
        // Flushing here pushes buffered output streams through before the count is returned.
        output.flush();
        return count;
    }

    /**
     * 从一个流中读取所有数据到string
     *
     * @param stream：被读取的流
     * @param charSet：字符集类型
     * @return String 读取到的内容
     * @throws IOException
     */
    public static String toStringWithCharset(InputStream stream, Charset charSet)
            throws IOException {
        Preconditions.checkNotNull(stream, "No InputStream specified");
        StringBuilder sb = new StringBuilder();
        // The reader is not closed, so the stream stays open and the caller still owns it. Bytes
        // that are invalid for charSet are decoded as replacement characters.
        InputStreamReader reader = new InputStreamReader(stream, charSet);
        char[] buffer = new char[BUFFER_SIZE];
        int length = 0;
        while (EOF != (length = reader.read(buffer))) {
            sb.append(buffer, 0, length);
        }
        return sb.toString();
    }

}
