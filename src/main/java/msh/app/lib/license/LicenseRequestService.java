/*
 * Sends a license request to a remote HTTP endpoint and parses the reply. The endpoint host comes
 * from application.properties on the classpath, read once when the class loads, or from a built-in
 * default. The get method serializes a LicenseRequest to JSON with the context's ObjectMapper,
 * POSTs it, reads the whole body and maps it to a LicenseResponse.
 */
package msh.app.lib.license;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;

import lombok.SneakyThrows;
import msh.lib.base.iface.IContext;

public class LicenseRequestService {

    static String APPLICATION_JSON = "application/json";

    static String HOST_ADDRESS = loadProperty("license.host.address",
            "https://license.vendor.example");

    static String API_URL_ENDPOINT = HOST_ADDRESS + "/api/get-license";

    /**
     * Reads the properties file on every call; a missing file or a read failure leaves props
     * empty, so the default is returned.
     */
    private static String loadProperty(String key, String defaultValue) {
        Properties props = new Properties();
        try (InputStream is = LicenseRequestService.class.getResourceAsStream("/application.properties")) {
            if (Objects.nonNull(is)) props.load(is);
        } catch (IOException e) {
            // ignore
        }
        return props.getProperty(key, defaultValue);
    }

    private final ObjectMapper objectMapper;

    public LicenseRequestService(IContext context) {
        // Construction fails with NoSuchElementException when the context holds no ObjectMapper.
        this.objectMapper = Optional.ofNullable(context.get(ObjectMapper.class))
                .map(ObjectMapper.class::cast)
                .orElseThrow();
    }

    /**
     * SneakyThrows lets IOException from the connection or from JSON mapping escape without being
     * declared.
     */
    @SneakyThrows
    public LicenseResponse get(LicenseRequest licenseRequest) {

        StringBuilder response;

        HttpURLConnection connection = null;
        try {

            URL url = URI.create(API_URL_ENDPOINT).toURL();
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", APPLICATION_JSON);
            connection.setRequestProperty("Accept", APPLICATION_JSON);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            String jsonInputString = objectMapper.writeValueAsString(licenseRequest);

            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            // An error HTTP status makes getInputStream throw, so error bodies are never parsed
            // into a response.
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String responseLine;
                response = new StringBuilder();
                while ((responseLine = bufferedReader.readLine()) != null) {
                    // Lines are trimmed and concatenated without separators, so multi-line JSON
                    // arrives as one compact string.
                    response.append(responseLine.trim());
                }
            }

        } finally {
            // Disconnect runs even when writing or reading throws; connection is still null only
            // if opening it failed.
            Optional.ofNullable(connection).ifPresent(HttpURLConnection::disconnect);
        }
        return objectMapper.readValue(response.toString(), LicenseResponse.class);
    }
}
