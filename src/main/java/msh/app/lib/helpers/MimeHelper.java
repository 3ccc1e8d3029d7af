package msh.app.lib.helpers;

import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.MimeMessage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;

public class MimeHelper {
    /**
     * Сохранить файл из потока.
     *
     * @param saveFile Файл.
     * @param is       Поток.
     */
    public static void saveStreamToFile(File saveFile, InputStream is)
            throws Exception {
        // The output file is opened inside the try, so the input stream is closed even if opening
        // fails.
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(saveFile));
            var buff = new byte[2048];
            int ret = 0;
            // Copies until read returns 0 or -1; both streams are closed afterwards, including the
            // caller's stream.
            while ((ret = is.read(buff)) > 0) {
                bos.write(buff, 0, ret);
            }
        }
        finally {
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Сохранить файл из сообщения.
     *
     * @param saveFile Файл.
     * @param part     Сообщение.
     */
    public static void savePartToFile(File saveFile, Part part)
            throws Exception {
        var is = part.getInputStream();
        saveStreamToFile(saveFile, is);
    }

    /**
     * Получить массив байт из сообщения.
     *
     * @param part Сообщение.
     *
     * @return Массив байт.
     */
    public static byte[] getByteArray(Part part)
            throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream is = part.getInputStream();

        try {
            byte[] buff = new byte[2048];
            int ret = 0;
            // The input stream from the part is always closed in finally, even when reading fails.
            while ((ret = is.read(buff)) > 0) {
                bos.write(buff, 0, ret);
            }

            return bos.toByteArray();
        }
        finally {
            IOUtils.closeQuietly(bos);
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Получить массив байт из сообщения.
     *
     * @param part Сообщение.
     *
     * @return Массив байт.
     */
    public static byte[] getByteArray(Multipart part) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // writeTo runs before the try; the buffer is in memory, so closing it only matters for
        // symmetry.
        part.writeTo(bos);
        try {
            return bos.toByteArray();
        }
        finally {
            IOUtils.closeQuietly(bos);
        }
    }

    @SneakyThrows
    public static String mimeMessageToString(MimeMessage message) {
        var outputStream = new ByteArrayOutputStream();
        message.writeTo(outputStream);
        // The bytes are decoded as UTF-8, so 8-bit parts in other charsets may show replacement
        // characters.
        return outputStream.toString(StandardCharsets.UTF_8);
    }
}
