package msh.app.lib.req.iface;

import java.util.List;
import java.util.Map;

/**
 * Checks a collection of conditions against the current message.
 */
public interface IReqProcessor {

    void proceed(IReqDescCollection col);

    boolean isAnyMatched();

    boolean isAllMatched();

    /**
     * What the matched conditions recorded, per descriptor class (e.g. the matched recipients).
     */
    Map<Class<?>, List<String>> getMatchedMap();

    IReqDescCollection getMatched();
}
