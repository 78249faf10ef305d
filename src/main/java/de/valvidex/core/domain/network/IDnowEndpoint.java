/*
 * Maps identification tokens to sets of base URLs. createMap builds a fixed, insertion-ordered
 * table from Env to IDnowEndpoint; each entry holds a prefix, three URLs and a token pattern.
 * fromPrefix picks the entry for a token by checking configured custom endpoints first, then the
 * table in order, and falls back to LIVE. endpointFor then lets a Type choose one of that entry's
 * three URLs. The two client factories build a fresh REST client on each call, and that client
 * resolves its base URL from the configured token through endpointFor.
 */
package de.valvidex.core.domain.network;

import de.valvidex.core.IDnowOrchestrator;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * This class distributes the requests among Environments using appropriate prefixes.
 */
public class IDnowEndpoint {
  /**
   * The three URLs are read only through Type.urlFor, which can reach these private fields because
   * the enum is nested in this class; a new Type constant must read one of them or a new field.
   */
  private final String rest;
  private final String websocket;
  private final String customization;
  /**
   * The start a token needs in order to select this endpoint. fromPrefix compares it with
   * startsWith, so DV1-ABCDE selects the DV1 entry.
   */
  private final String prefix;
  /**
   * Checked with Matcher.matches, so the whole token must fit and the trailing $ adds nothing;
   * isTokenMatchingPattern also accepts tokens that fit newLengthPattern.
   */
  private final Pattern tokenPattern;
  /**
   * Pattern for the longer token format; a token matches if it fits either this pattern or the
   * endpoint's own token pattern.
   */
  private final Pattern newLengthPattern = Pattern.compile(".{3}-.{7}-.{3}$");

  public IDnowEndpoint(String prefix, String rest, String websocket, String customization) {
    // The default pattern is three characters, a dash and five more, e.g. DV1-ABCDE (9
    // characters); TST-ABCDEF-GH does not fit.
    this(prefix, rest, websocket, customization, ".{3}-.{5}$"); // XXX-XXXXX
  }

  /**
   * Lets an entry override the token pattern; in this class only the INTRUM entries pass a
   * non-default one.
   */
  private IDnowEndpoint(String prefix, String rest, String websocket, String customization, String prefixPattern) {
    this.prefix = prefix;
    this.rest = rest;
    this.websocket = websocket;
    this.customization = customization;

    tokenPattern = Pattern.compile(prefixPattern);
  }

  /**
   * Built once when the class loads. LinkedHashMap keeps the put order, and fromPrefix relies on
   * that order because the first matching entry wins.
   */
  public static Map<Env, IDnowEndpoint> endpoints = createMap();

  private static Map<Env, IDnowEndpoint> createMap() {
    Map<Env, IDnowEndpoint> result = new LinkedHashMap<Env, IDnowEndpoint>();

    result.put(Env.DEV0, new IDnowEndpoint("DV0", "https://api.dev0.verify-platform.example/", "wss://ai.dev0.verify-platform.example/ws/v1", "https://ai.dev0.verify-platform.example/"));
    result.put(Env.DEV1, new IDnowEndpoint("DV1", "https://api.dev1.verify-platform.example/", "wss://ai.dev1.verify-platform.example/ws/v1", "https://ai.dev1.verify-platform.example/"));
    result.put(Env.DEV2, new IDnowEndpoint("DV2", "https://api.dev2.verify-platform.example/", "wss://ai.dev2.verify-platform.example/ws/v1", "https://ai.dev2.verify-platform.example/"));
    result.put(Env.DEV3, new IDnowEndpoint("DV3", "https://api.dev3.verify-platform.example/", "wss://ai.dev3.verify-platform.example/ws/v1", "https://ai.dev3.verify-platform.example/"));
    result.put(Env.DEV4, new IDnowEndpoint("DV4", "https://api.dev4.verify-platform.example/", "wss://ai.dev4.verify-platform.example/ws/v1", "https://ai.dev4.verify-platform.example/"));
    result.put(Env.DEV5, new IDnowEndpoint("DV5", "https://api.dev5.verify-platform.example/", "wss://ai.dev5.verify-platform.example/ws/v1", "https://ai.dev5.verify-platform.example/"));
    result.put(Env.DEV6, new IDnowEndpoint("DV6", "https://api.dev6.verify-platform.example/", "wss://ai.dev6.verify-platform.example/ws/v1", "https://ai.dev6.verify-platform.example/"));
    result.put(Env.DEV7, new IDnowEndpoint("DV7", "https://api.dev7.verify-platform.example/", "wss://ai.dev7.verify-platform.example/ws/v1", "https://ai.dev7.verify-platform.example/"));
    result.put(Env.DEV8, new IDnowEndpoint("DV8", "https://api.dev8.verify-platform.example/", "wss://ai.dev8.verify-platform.example/ws/v1", "https://ai.dev8.verify-platform.example/"));
    result.put(Env.DEV9, new IDnowEndpoint("DV9", "https://api.dev9.verify-platform.example/", "wss://ai.dev9.verify-platform.example/ws/v1", "https://ai.dev9.verify-platform.example/"));
    result.put(Env.DEV10, new IDnowEndpoint("D10", "https://api.dev10.verify-platform.example/", "wss://ai.dev10.verify-platform.example/ws/v1", "https://ai.dev10.verify-platform.example/"));
    result.put(Env.DEV11, new IDnowEndpoint("D11", "https://api.dev11.verify-platform.example/", "wss://ai.dev11.verify-platform.example/ws/v1", "https://ai.dev11.verify-platform.example/"));
    result.put(Env.DEV12, new IDnowEndpoint("D12", "https://api.dev12.verify-platform.example/", "wss://ai.dev12.verify-platform.example/ws/v1", "https://ai.dev12.verify-platform.example/"));
    result.put(Env.DEV13, new IDnowEndpoint("D13", "https://api.dev13.verify-platform.example/", "wss://ai.dev13.verify-platform.example/ws/v1", "https://ai.dev13.verify-platform.example/"));
    result.put(Env.DEV14, new IDnowEndpoint("D14", "https://api.dev14.verify-platform.example/", "wss://ai.dev14.verify-platform.example/ws/v1", "https://ai.dev14.verify-platform.example/"));
    result.put(Env.DEV15, new IDnowEndpoint("D15", "https://api.dev15.verify-platform.example/", "wss://ai.dev15.verify-platform.example/ws/v1", "https://ai.dev15.verify-platform.example/"));
    result.put(Env.DEV16, new IDnowEndpoint("D16", "https://api.dev16.verify-platform.example/", "wss://ai.dev16.verify-platform.example/ws/v1", "https://ai.dev16.verify-platform.example/"));
    result.put(Env.DEV17, new IDnowEndpoint("D17", "https://api.dev17.verify-platform.example/", "wss://ai.dev17.verify-platform.example/ws/v1", "https://ai.dev17.verify-platform.example/"));
    result.put(Env.DEV18, new IDnowEndpoint("D18", "https://api.dev18.verify-platform.example/", "wss://ai.dev18.verify-platform.example/ws/v1", "https://ai.dev18.verify-platform.example/"));
    result.put(Env.DEV19, new IDnowEndpoint("D19", "https://api.dev19.verify-platform.example/", "wss://ai.dev19.verify-platform.example/ws/v1", "https://ai.dev19.verify-platform.example/"));
    result.put(Env.DEV20, new IDnowEndpoint("D20", "https://api.dev20.verify-platform.example/", "wss://ai.dev20.verify-platform.example/ws/v1", "https://ai.dev20.verify-platform.example/"));
    result.put(Env.SG1, new IDnowEndpoint("SG1", "https://api.staging1.verify-platform.example/", "wss://ai.staging1.verify-platform.example/ws/v1", "https://ai.staging1.verify-platform.example/"));

    result.put(Env.TEST, new IDnowEndpoint("TST", "https://api.test.verify-platform.example/", "wss://ai.test.verify-platform.example/ws/v1", "https://ai.test.verify-platform.example/"));
    // TEST2 has its own prefix TS2 but TEST's URLs, so tokens starting with TS2 reach the same
    // hosts as TEST.
    result.put(Env.TEST2, new IDnowEndpoint("TS2", "https://api.test.verify-platform.example/", "wss://ai.test.verify-platform.example/ws/v1", "https://ai.test.verify-platform.example/"));
    result.put(Env.TEST3, new IDnowEndpoint("TS3", "https://api.test3.verify-platform.example/", "wss://ai.test3.verify-platform.example/ws/v1", "https://ai.test3.verify-platform.example/"));
    // fromPrefix's loop skips an empty prefix, so LIVE is reached only through the final fallback.
    result.put(Env.LIVE, new IDnowEndpoint("", "https://api.verify-platform.example/", "wss://ai.verify-platform.example/ws/v1", "https://ai.verify-platform.example/"));
    result.put(Env.INTRUM, new IDnowEndpoint("INT", "https://api.partner-platform.example", "wss://ai.partner-platform.example/ws/v1", "https://ai.partner-platform.example/", ".{3}-.{6}-.{2}$")); // XXX-XXXXXX-XX
    // Shares the TST prefix with TEST, which comes earlier in the map. TST-ABCDE or
    // TST-ABCDEFG-XYZ resolves to TEST, while TST-ABCDEF-GH fits neither TEST pattern and falls
    // through to this entry.
    result.put(Env.INTRUM_TEST, new IDnowEndpoint("TST", "https://api.test.partner-platform.example", "wss://ai.test.partner-platform.example/ws/v1", "https://ai.test.partner-platform.example/", ".{3}-.{6}-.{2}$"));
    result.put(Env.INTRUM_STAGING1, new IDnowEndpoint("IS1", "https://api.staging1.partner-platform.example", "wss://ai.staging1.partner-platform.example/ws/v1", "https://ai.staging1.partner-platform.example/", ".{3}-.{6}-.{2}$"));

    result.put(Env.ME_TEST, new IDnowEndpoint("MT1", "https://api.test.regional-platform.example/", "wss://ai.test.regional-platform.example/ws/v1", "https://ai.test.regional-platform.example/"));
    result.put(Env.ME_LIVE, new IDnowEndpoint("ML1", "https://api.regional-platform.example/", "wss://ai.regional-platform.example/ws/v1", "https://ai.regional-platform.example/"));

    return result;
  }

  /**
   * Despite the parameter name, callers pass the whole token. For example, token DV2-ABCDE with
   * Type.WEBSOCKET yields the DEV2 websocket URL, and an unmatched or null token yields a LIVE
   * URL.
   */
  public static String endpointFor(String prefix, Type type) {
    return type.urlFor(fromPrefix(prefix).getValue());
  }

  private static Map.Entry<Env, IDnowEndpoint> fromPrefix(String prefix) {
    // Null becomes an empty string so that startsWith cannot throw; an empty token fails the
    // default patterns and normally resolves to LIVE.
    prefix = prefix == null ? "" : prefix;

    // Custom endpoints take priority over the built-in table and are reported as Env.CUSTOM.
    // Unlike the table loop, this one does not skip an empty custom prefix, so such an endpoint
    // claims every token that fits its pattern.
    if (!IDnowOrchestrator.config.customEndpoints.isEmpty()) {
      for (IDnowEndpoint endpoint : IDnowOrchestrator.config.customEndpoints) {
        if (prefix.startsWith(endpoint.prefix) && endpoint.isTokenMatchingPattern(prefix)) {
          return new AbstractMap.SimpleEntry<Env, IDnowEndpoint>(Env.CUSTOM, endpoint);
        }
      }
    }

    for (Map.Entry<Env, IDnowEndpoint> endpoint : endpoints.entrySet()) {
      IDnowEndpoint end = endpoint.getValue();
      // The empty-prefix check is needed because every string starts with an empty prefix. Without
      // it, LIVE would claim any token that fits its pattern and would hide the entries put after
      // it, e.g. MT1-ABCDE would resolve to LIVE instead of ME_TEST.
      if (!end.prefix.isEmpty() && prefix.startsWith(end.prefix) && end.isTokenMatchingPattern(prefix)) {
        return new AbstractMap.SimpleEntry<Env, IDnowEndpoint>(endpoint.getKey(), end);
      }
    }

    // Reached when nothing matches, e.g. an unknown prefix such as XYZ-ABCDE or a known prefix
    // with a token length no pattern accepts.
    return new AbstractMap.SimpleEntry<Env, IDnowEndpoint>(Env.LIVE, endpoints.get(Env.LIVE));
  }

  /**
   * Each call builds a new client, so the base URL comes from the token configured at call time;
   * this client uses the customization URL.
   */
  public static IDnowRestInterface getIDnowRestClientAI() {
    return new IDnowRestClient(Type.CUSTOMIZATION).getiDnowRestInterface();
  }

  /**
   * Uses the REST URL; the request framework sends the cancel, info and start calls through this
   * client.
   */
  public static IDnowRestInterface getIDnowRestClientAPI() {
    return new IDnowRestClient(Type.REST).getiDnowRestInterface();
  }

  /**
   * True if the whole token fits either this endpoint's pattern or the 3-7-3 pattern. For example,
   * DV1-ABCDEFG-XYZ passes on every endpoint, while DV1-ABCDE passes only where the default
   * pattern is used.
   */
  public boolean isTokenMatchingPattern(String token) {
    return tokenPattern.matcher(token).matches() ||
            newLengthPattern.matcher(token).matches();
  }

  /**
   * Environments to point for.
   */
  public enum Env {
    DEV0, DEV1, DEV2, DEV3, DEV4, DEV5, DEV6, DEV7, DEV8, DEV9, DEV10,
    DEV11, DEV12, DEV13, DEV14, DEV15, DEV16, DEV17, DEV18, DEV19, DEV20, SG1,

    TEST, TEST2, TEST3, LIVE,

    INTRUM, INTRUM_TEST, INTRUM_STAGING1,

    /**
     * CUSTOM has no table entry: fromPrefix returns it only together with a configured custom
     * endpoint, so endpoints.get(CUSTOM) is null.
     */
    CUSTOM,

    ME_TEST, ME_LIVE
  }

  /**
   * Urls to point for.
   */
  public enum Type {
    /**
     * Each constant selects one URL field; endpointFor applies the chosen constant to the resolved
     * entry.
     */
    REST {
      @Override
      public String urlFor(IDnowEndpoint endpoint) {
        return endpoint.rest;
      }
    }, WEBSOCKET {
      @Override
      public String urlFor(IDnowEndpoint endpoint) {
        return endpoint.websocket;
      }
    }, CUSTOMIZATION {
      @Override
      public String urlFor(IDnowEndpoint endpoint) {
        return endpoint.customization;
      }
    };

    public abstract String urlFor(IDnowEndpoint endpoint);
  }
}
