/*
 * Forwards every PharmacyApi call to the delegate held in api and prepares that delegate's
 * RestTemplate. configureClient installs a Tls12SocketFactory as the HttpsURLConnection default,
 * sets the base URL from ServerConfig.host, sets 15-second timeouts and registers
 * HeaderInterceptor. The interceptor reads deviceToken, deviceUuid and language from this outer
 * instance when each request is sent. Setter calls made later therefore apply to the next request
 * without reconfiguring. api must be assigned before configureClient or any forwarding method
 * runs.
 */
package hk.org.ha.pharmacymob;

import hk.org.ha.pharmacymob.common.Tls12SocketFactory;
import hk.org.ha.pharmacymob.vo.AppVersion;
import hk.org.ha.pharmacymob.vo.DispBoard;
import hk.org.ha.pharmacymob.vo.DispOrderItem;
import hk.org.ha.pharmacymob.vo.DrugDoc;
import hk.org.ha.pharmacymob.vo.InfoLinks;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.PushRequests;
import hk.org.ha.pharmacymob.vo.ReturnResult;
import hk.org.ha.pharmacymob.vo.Workstores;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class ApiClient implements PharmacyApi {

  /**
   * Package-visible so a subclass can assign it. It stays null until then, and every forwarding
   * method throws NullPointerException before that assignment.
   */
  PharmacyApi api;
  private String deviceToken;
  private String deviceUuid;
  /**
   * Defaults to "en". When set to null, HeaderInterceptor leaves the lang header off instead of
   * sending it.
   */
  private String language = "en";

  @Override
  public DispBoard getDispBoard(String hospCode, String workstoreCode) {
    return api.getDispBoard(hospCode, workstoreCode);
  }

  @Override
  public DrugDoc getDrugDoc(String itemCode) {
    return api.getDrugDoc(itemCode);
  }

  @Override
  public ReturnResult sendPushRequest(PushRequest pushRequest) {
    return api.sendPushRequest(pushRequest);
  }

  @Override
  public RestTemplate getRestTemplate() {
    return api.getRestTemplate();
  }

  @Override
  public void deletePushRequest(Long id) {
    api.deletePushRequest(id);
  }

  @Override
  public DispOrderItem getDispOrderItem(String itemId, String labelLang) {
    
    return api.getDispOrderItem(itemId, labelLang);
  }

  @Override
  public Workstores getWorkstores() {
    return api.getWorkstores();
  }

  @Override
  public void setBaseUrl(String baseUrl) {
    api.setBaseUrl(baseUrl);
  }

  @Override
  public InfoLinks getInfoLinks() {
    return api.getInfoLinks();
  }

  /**
   * Only HeaderInterceptor reads this, and only when a push-request call is sent.
   */
  void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  @Override
  public PushRequests getPushRequests() {
    return api.getPushRequests();
  }

  void setDeviceUuid(String deviceUuid) {
    this.deviceUuid = deviceUuid;
  }

  @Override
  public AppVersion getAppVersion() {
    return api.getAppVersion();
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  /**
   * A non-static inner class, so it can read the enclosing client's device fields. It picks
   * headers by matching substrings of the URI path, not exact endpoints.
   */
  public class HeaderInterceptor implements ClientHttpRequestInterceptor {

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body,
        ClientHttpRequestExecution execution) throws IOException {
      String uri = request.getURI().getPath();
      // This is a substring match. Both /pushRequests and /pushRequest/{id} contain "pushRequest",
      // so GET, POST and DELETE of push requests all get the device headers.
      if (uri.contains("pushRequest")) {

        request.getHeaders().set("deviceUuid", deviceUuid);

        
        // An empty token means the deviceToken header is left off.
        if (!"".equals(deviceToken)) {
          request.getHeaders().set("deviceToken", deviceToken);
        }
        request.getHeaders().set("deviceType", "A");
        if (language != null) {
          request.getHeaders().set("lang", language);
        }

      } else if (uri.contains("appVersion")) {
        request.getHeaders().set("deviceType", "A");
      } else if (uri.contains("drugDoc") || uri.contains("dispOrderItems")) {
        if (language != null) {
          request.getHeaders().set("lang", language);
        }
        request.getHeaders().set("deviceType", "A");
      }
      return execution.execute(request, body);
    }
  }

  void configureClient() {

    try {
      // Sets a static, process-wide default for HttpsURLConnection, so it reaches beyond this
      // client.
      HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());
    } catch (KeyManagementException | NoSuchAlgorithmException e) {
      // Rethrown unchecked, which stops configuration before the base URL, timeouts or
      // interceptors are set.
      throw new RuntimeException(e);
    }

    setBaseUrl("https://" + ServerConfig.host + "/pms-mob-iqds/1");

    RestTemplate restTemplate = getRestTemplate();

    HttpComponentsClientHttpRequestFactory requestFactory =
        new HttpComponentsClientHttpRequestFactory();
    // Both values are in milliseconds, so connecting and each read wait up to 15 seconds.
    requestFactory.setConnectTimeout(15000);
    requestFactory.setReadTimeout(15000);
    // Changes the delegate's template in place, because getRestTemplate hands back the instance
    // the delegate uses.
    restTemplate.setRequestFactory(requestFactory);

    List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
    interceptors.add(new HeaderInterceptor());

    // setInterceptors replaces any list already on the template, so running configureClient again
    // still leaves a single HeaderInterceptor.
    restTemplate.setInterceptors(interceptors);
  }
}
