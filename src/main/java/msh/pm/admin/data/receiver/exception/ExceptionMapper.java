package msh.pm.admin.data.receiver.exception;

import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.naming.AuthenticationException;

import msh.lib.base.exceptions.MshException;

/**
 * Maps raw throwables to user-friendly {@link Exception} instances based on a
 * list of {@link Mapping} rules evaluated in order.
 *
 * <p>The first matching rule wins; if none match the original exception is
 * returned unchanged.
 */
public record ExceptionMapper(List<Mapping> mappings) {

    /** Default mapping rules. */
    public static final ExceptionMapper DEFAULT = new ExceptionMapper(List.of(

        // A ConnectException whose message contains "127." points at a loopback address.
        new Mapping(
            ExceptionMapper::isLoopbackHostException,
            ex -> new RmiHostnameMisconfiguredException(extractLoopbackHost(ex), ex)),

        new Mapping(
            ex -> hasCause(ex, ConnectException.class),
            ex -> new MshException(
                "Connection refused, please verify if server/service is running.", ex)),

        // Matches an AuthenticationException in the cause chain or an
        // "Authentication fail" message anywhere in the chain.
        new Mapping(
            ExceptionMapper::isAuthException,
            ex -> new MshException(
                "Authentication fail. Wrong login or password.", ex)),

        new Mapping(
            ex -> hasCause(ex, UnknownHostException.class),
            ex -> new MshException(
                "Unknown host, please verify server address.", ex)),

        new Mapping(
            ex -> hasCause(ex, NoSuchObjectException.class),
            ex -> new MshException("Please verify if port number is correct.", ex))
    ));

    /**
     * A null argument yields false, which ends the recursion at the bottom of the cause chain.
     */
    private static boolean hasCause(Throwable ex, Class<? extends Throwable> type) {
        return Optional.ofNullable(ex)
                .map(e -> type.isInstance(e) || hasCause(e.getCause(), type))
                .orElse(false);
    }

    /**
     * A ConnectException with a null message never matches, because the null maps to an empty
     * Optional.
     */
    private static boolean isLoopbackHostException(Throwable ex) {
        return findCause(ex, ConnectException.class)
                .map(Throwable::getMessage)
                .map(msg -> msg.contains("127."))
                .orElse(false);
    }

    private static String extractLoopbackHost(Throwable ex) {
        return findCause(ex, ConnectException.class)
                .map(Throwable::getMessage)
                .filter(msg -> msg.contains("host: "))
                .map(msg -> msg.substring(msg.indexOf("host: ") + 6))
                .map(host -> host.split(";", 2)[0].trim())
                .orElse("unknown");
    }

    /** Walks the cause chain from {@code ex} and returns the first instance of {@code type}. */
    private static <T extends Throwable> Optional<T> findCause(Throwable ex, Class<T> type) {
        // A null link ends the walk with no match, including when the first argument is null.
        if (Objects.isNull(ex)) return Optional.empty();
        if (type.isInstance(ex)) return Optional.of(type.cast(ex));
        return findCause(ex.getCause(), type);
    }

    /**
     * The message test runs on each link of the cause chain, so a wrapped cause carrying
     * "Authentication fail" matches even when the outer message does not.
     */
    private static boolean isAuthException(Throwable ex) {
        return hasCause(ex, AuthenticationException.class)
            || Optional.ofNullable(ex)
                    .map(e -> Optional.ofNullable(e.getMessage())
                                      .map(m -> m.contains("Authentication fail"))
                                      .orElse(false) || isAuthException(e.getCause()))
                    .orElse(false);
    }

    /**
     * The factory receives the original exception so it can be kept as the cause of the translated
     * one.
     */
    public record Mapping(Predicate<Throwable> predicate, Function<Throwable, Exception> factory) {}

    /**
     * Evaluates {@link #mappings()} in order and returns the first matching
     * translation. Returns {@code ex} unchanged if no mapping applies.
     */
    public Exception map(Exception ex) {
        // Rules are tested in list order, so the loopback rule must stay ahead of the generic
        // ConnectException rule; both match the same chain and only the first produces a result.
        return mappings.stream()
                .filter(m -> m.predicate().test(ex))
                .findFirst()
                .map(m -> (Exception) m.factory().apply(ex))
                .map(Exception.class::cast)
                .orElse(ex);
    }
}
