/*
 * Implements PharmacyApi with a Spring RestTemplate that converts bodies only through Jackson JSON
 * mapping. Each call joins baseUrl with a path template, fills its {placeholders} from a map, runs
 * exchange and returns the decoded body. baseUrl starts empty, so setBaseUrl must be called before
 * requests reach a real server. getRestTemplate exposes the template so outside code can change
 * its request factory and interceptors after construction.
 */
package hk.org.ha.pharmacymob;

import android.content.Context;

import hk.org.ha.pharmacymob.vo.AppVersion;
import hk.org.ha.pharmacymob.vo.DispBoard;
import hk.org.ha.pharmacymob.vo.DispOrderItem;
import hk.org.ha.pharmacymob.vo.DrugDoc;
import hk.org.ha.pharmacymob.vo.InfoLinks;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.PushRequests;
import hk.org.ha.pharmacymob.vo.ReturnResult;
import hk.org.ha.pharmacymob.vo.Workstores;

import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class RestApiClient implements PharmacyApi {

  private RestTemplate restTemplate;

  private String baseUrl = "";

  @SuppressWarnings("unchecked")
  public RestApiClient(Context context) {
    this.restTemplate = new RestTemplate();
    // Clearing the default converters leaves Jackson as the only one, so every request and
    // response body must map to or from JSON.
    this.restTemplate.getMessageConverters().clear();
    this.restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
  }

  @Override
  public DispBoard getDispBoard(String hospCode, String workstoreCode) {
    HashMap<String, Object> paramMap = new HashMap<String, Object>();
    // Map keys must match the {placeholders} in the URL template.
    paramMap.put("hospCode", hospCode);
    paramMap.put("workstoreCode", workstoreCode);
    ResponseEntity<DispBoard> responseEntity =
        restTemplate.exchange(baseUrl.concat("/dispBoard/{hospCode}/{workstoreCode}"),
            HttpMethod.GET, null, DispBoard.class, paramMap);
    // getBody returns null when the response carries no body.
    return responseEntity.getBody();
  }

  @Override
  public DrugDoc getDrugDoc(String itemCode) {
    HashMap<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("itemCode", itemCode);
    ResponseEntity<DrugDoc> responseEntity = restTemplate
        .exchange(baseUrl.concat("/drugDoc/{itemCode}"), HttpMethod.GET, null, DrugDoc.class,
            paramMap);
    return responseEntity.getBody();
  }

  @Override
  public DispOrderItem getDispOrderItem(String itemId, String labelLang) {
    HashMap<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("labelLang", labelLang);
    paramMap.put("uuid", itemId);
    ResponseEntity<DispOrderItem> responseEntity =
        restTemplate.exchange(baseUrl.concat("/dispOrderItems/{uuid}?labelLang={labelLang}"),
            HttpMethod.GET, null, DispOrderItem.class, paramMap);
    return responseEntity.getBody();
  }

  @Override
  public Workstores getWorkstores() {
    ResponseEntity<Workstores> responseEntity =
        restTemplate.exchange(baseUrl.concat("/workstores"), HttpMethod.GET, null,
            Workstores.class);
    return responseEntity.getBody();
  }

  @Override
  public InfoLinks getInfoLinks() {
    ResponseEntity<InfoLinks> responseEntity =
        restTemplate.exchange(baseUrl.concat("/infoLinks"), HttpMethod.GET, null, InfoLinks.class);
    return responseEntity.getBody();
  }

  @Override
  public PushRequests getPushRequests() {
    // GET reads the list from this path, and sendPushRequest POSTs to the same path.
    ResponseEntity<PushRequests> responseEntity =
        restTemplate.exchange(baseUrl.concat("/pushRequests"), HttpMethod.GET, null,
            PushRequests.class);
    return responseEntity.getBody();
  }

  @Override
  public AppVersion getAppVersion() {
    ResponseEntity<AppVersion> responseEntity =
        restTemplate.exchange(baseUrl.concat("/appVersion"), HttpMethod.GET, null, AppVersion.class);
    return responseEntity.getBody();
  }

  @Override
  public RestTemplate getRestTemplate() {
    return restTemplate;
  }

  @Override
  public void deletePushRequest(Long id) {
    HashMap<String, Object> paramMap = new HashMap<String, Object>();
    paramMap.put("id", id);
    // A null response type discards any response body. A non-2xx status still throws through the
    // template's default error handler.
    restTemplate.exchange(baseUrl.concat("/pushRequest/{id}"), HttpMethod.DELETE, null,
        (Class<Object>) null, paramMap);
  }

  @Override
  public ReturnResult sendPushRequest(PushRequest pushRequest) {
    // Built without explicit headers, so the Jackson converter sets the JSON content type when it
    // writes the body.
    HttpEntity<PushRequest> httpEntity = new HttpEntity<PushRequest>(pushRequest);

    ResponseEntity<ReturnResult> responseEntity = restTemplate.exchange(
        baseUrl.concat("/pushRequests"), HttpMethod.POST, httpEntity, ReturnResult.class);
    return responseEntity.getBody();
  }

  @Override
  public void setBaseUrl(String baseUrl) {
    // Stored as given, with no trailing-slash handling. A value ending in "/" would produce paths
    // with a double slash.
    this.baseUrl = baseUrl;
  }

}
