/*
 * Loads HTML templates and replaces image references with inline base64 data URIs. read parses a
 * file with jsoup and keeps the body element with its tags. Unless the mode is DONT_EMBED, it
 * passes that HTML to replaceImagesWithBase64, which downloads http(s) images and reads other
 * sources as files relative to the template's folder. inlineImages instead takes image bytes from
 * a caller-supplied map keyed by file name. Both derive the MIME type from the file extension via
 * getMimeTypeFromPath, and an image that cannot be resolved keeps its original src.
 */
package msh.app.lib.templates;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import lombok.experimental.UtilityClass;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@UtilityClass
public final class HtmlTemplateReader {

    /**
     * Returns only body.outerHtml(), so head content such as styles is dropped and the output
     * starts with the body tag. Every mode except DONT_EMBED, ATTACH_IMAGES included, goes through
     * base64 replacement. A null mode makes the switch throw NullPointerException, and an
     * IOException while reading is rethrown unchecked.
     */
    public static String read(Path filePath, Template.TemplateEmbedImagesType embedImagesType) {
        try (var fis = new FileInputStream(filePath.toFile())) {
            // The parent folder is used both as jsoup's base URI and as basePath for resolving
            // relative image paths.
            String baseDir = filePath.toFile().getParent(); // <-- для относительных картинок
            Document document = Jsoup.parse(fis, "UTF-8", baseDir);
            var bodyWithTags = document.body().outerHtml();

            return switch (embedImagesType) {
                case DONT_EMBED -> bodyWithTags;
                default -> replaceImagesWithBase64(bodyWithTags, baseDir);
            };
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Заменяет img[src] на data:image/*;base64,... по байтам из Map<String, byte[]>.
     * Map: ключ — имя файла картинки (например "logo.svg"), значение — содержимое файла.
     */
    public static String inlineImages(String htmlContent, Map<String, byte[]> imagesByFileName) {
        // A null or blank HTML string, or a null or empty map, is returned unchanged.
        if (Objects.isNull(htmlContent) || htmlContent.isBlank() || Objects.isNull(imagesByFileName) || imagesByFileName.isEmpty()) {
            return htmlContent;
        }

        // jsoup wraps a fragment in html/head/body, and doc.html() serialises that whole document,
        // unlike read, which keeps only the body.
        Document doc = Jsoup.parse(htmlContent);

        for (Element img : doc.select("img[src]")) {
            String src = img.attr("src");
            // Any "data:" prefix is skipped here, whereas replaceImagesWithBase64 skips only
            // "data:image/".
            if (src.startsWith("data:")) continue; // уже inline

            // Only the last path segment is looked up, so "a/logo.png?v=2" and "b/logo.png" both
            // map to key "logo.png".
            String fileName = extractFileName(src);
            byte[] imageBytes = findImageBytes(imagesByFileName, fileName);
            if (Objects.isNull(imageBytes)) {
                // не нашли в мапе — оставляем как есть
                continue;
            }

            // An unknown extension still gets inlined, labelled application/octet-stream.
            String mimeType = getMimeTypeFromPath(fileName); // по расширению
            String base64Image = Base64.getEncoder().encodeToString(imageBytes);

            img.attr("src", "data:" + mimeType + ";base64," + base64Image);
        }

        return doc.html();
    }

    /**
     * Trace: "../img/Logo.PNG?x=1#top" loses "?x=1#top", leaving "../img/Logo.PNG", and the text
     * after the last / or \ gives "Logo.PNG".
     */
    private static String extractFileName(String src) {
        // отбрасываем query/fragment
        String path = src;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int f = path.indexOf('#');
        if (f >= 0) path = path.substring(0, f);

        // возьмём последний сегмент пути
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return (slash >= 0) ? path.substring(slash + 1) : path;
    }

    /**
     * Tries the exact key first, then scans for a case-insensitive match; if several keys differ
     * only by case, the first in map iteration order wins, and null means no match.
     */
    private static byte[] findImageBytes(Map<String, byte[]> imagesByFileName, String fileName) {
        // прямое совпадение по имени файла
        byte[] direct = imagesByFileName.get(fileName);
        if (Objects.nonNull(direct)) return direct;

        // запасной вариант: безрегистровое совпадение
        return imagesByFileName.entrySet().stream()
                .filter(e -> e.getKey().equalsIgnoreCase(fileName))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse(null);
    }

    /**
     * Заменяет все img[src] в HTML на data URI с base64-содержимым изображений.
     */
    private static String replaceImagesWithBase64(String htmlContent, String basePath) {
        // Per-image failures (non-2xx status, network error, unreadable file) skip that image and
        // leave its src unchanged; only errors outside those inner tries, such as in parsing,
        // become a RuntimeException.
        try {
            // Парсим HTML
            Document doc = Jsoup.parse(htmlContent);
            Elements imgElements = doc.select("img[src]");

            // Создаем HttpClient для загрузки HTTP/HTTPS изображений
            HttpClient httpClient = HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();

            for (Element img : imgElements) {
                String src = img.attr("src");

                // Пропускаем уже закодированные изображения
                if (src.startsWith("data:image/")) {
                    continue;
                }

                // Поддержка схемы протокола для URLs (например, //example.com/image.png)
                if (src.startsWith("//")) {
                    src = "https:" + src;
                }

                byte[] imageBytes;
                String mimeType;

                // Проверяем, является ли src URL или путем к файлу
                boolean isHttpUrl = src.startsWith("http://") || src.startsWith("https://");

                if (isHttpUrl) {
                    // Загружаем изображение из интернета
                    try {
                        HttpRequest request = HttpRequest.newBuilder()
                                .uri(URI.create(src))
                                .GET()
                                .build();

                        HttpResponse<byte[]> response = httpClient.send(
                                request,
                                HttpResponse.BodyHandlers.ofByteArray()
                        );

                        if (response.statusCode() < 200 || response.statusCode() >= 300) {
                            continue;
                        }

                        imageBytes = response.body();
                        mimeType = inferMimeTypeFromUrl(src);
                        // When the extension gives no type, e.g. "/avatar?id=7" trimmed to
                        // "/avatar", an image Content-Type header is used; "image/png; charset=x"
                        // becomes "image/png". Otherwise the octet-stream type stays.
                        if ("application/octet-stream".equals(mimeType)) {
                            String contentType = response.headers().firstValue("Content-Type").orElse("")
                                    .split(";")[0].trim().toLowerCase();
                            if (contentType.startsWith("image/")) {
                                mimeType = contentType;
                            }
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        continue;
                    }
                } else {
                    // Загружаем изображение из локального файла
                    Path imagePath;
                    // Absolute paths are used as given; relative ones are percent-decoded and
                    // resolved under basePath, e.g. "img/my%20logo.png" becomes basePath/img/my
                    // logo.png.
                    if (Paths.get(src).isAbsolute()) {
                        imagePath = Paths.get(src);
                    } else {
                        imagePath = Paths.get(basePath, decodePath(src));
                    }

                    try {
                        imageBytes = Files.readAllBytes(imagePath);
                        mimeType = getMimeTypeFromPath(imagePath.toString());
                    } catch (Exception e) {
                        continue;
                    }
                }

                // Кодируем изображение в base64
                String base64Image = Base64.getEncoder().encodeToString(imageBytes);

                // Создаем data URI
                String dataUri = "data:" + mimeType + ";base64," + base64Image;

                // Заменяем атрибут src
                img.attr("src", dataUri);
            }

            return doc.html();
        } catch (Exception e) {
            throw new RuntimeException("Failed to replace images with base64 encodings", e);
        }
    }

    private static String decodePath(String src) {
        try {
            // "+" is escaped to %2B first so URLDecoder keeps a literal plus instead of a space
            // ("a+b.png" stays "a+b.png"); a malformed escape such as "50%.png" throws, and the
            // raw src is returned.
            return URLDecoder.decode(src.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return src;
        }
    }

    /**
     * Выводит MIME-тип на основе URL и/или расширения файла.
     */
    private static String inferMimeTypeFromUrl(String url) {
        // очистим query/fragment для определения расширения
        int idxQuery = url.indexOf('?');
        if (idxQuery >= 0) url = url.substring(0, idxQuery);
        int idxFrag = url.indexOf('#');
        if (idxFrag >= 0) url = url.substring(0, idxFrag);

        return getMimeTypeFromPath(url);
    }

    /**
     * Выводит MIME-тип на основе расширения файла.
     */
    private static String getMimeTypeFromPath(String path) {
        // Lowercasing lets ".PNG" match; only a trailing extension counts, so "x.png?v=1" yields
        // octet-stream unless the query was stripped first.
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lowerPath.endsWith(".png")) {
            return "image/png";
        } else if (lowerPath.endsWith(".gif")) {
            return "image/gif";
        } else if (lowerPath.endsWith(".svg")) {
            return "image/svg+xml";
        } else if (lowerPath.endsWith(".webp")) {
            return "image/webp";
        } else if (lowerPath.endsWith(".bmp")) {
            return "image/bmp";
        } else if (lowerPath.endsWith(".ico")) {
            return "image/x-icon";
        }
        return "application/octet-stream";
    }
}
