package hk.org.ha.pharmacymob;

public final class ServerConfig {

  public static String host = "pharmacy-api.example:34805";
}
