/*
 * Declares the pharmacy server operations the app uses. Read calls return dispensing boards, order
 * items, drug documents, workstores, info links, push requests and the app version. Push requests
 * can also be created and deleted. getRestTemplate exposes the underlying template so callers can
 * reconfigure it, and setBaseUrl sets the server root for later calls.
 */
package hk.org.ha.pharmacymob;

import hk.org.ha.pharmacymob.vo.AppVersion;
import hk.org.ha.pharmacymob.vo.DispBoard;
import hk.org.ha.pharmacymob.vo.DispOrderItem;
import hk.org.ha.pharmacymob.vo.DrugDoc;
import hk.org.ha.pharmacymob.vo.InfoLinks;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.PushRequests;
import hk.org.ha.pharmacymob.vo.ReturnResult;
import hk.org.ha.pharmacymob.vo.Workstores;

import org.springframework.web.client.RestTemplate;

public interface PharmacyApi {

  AppVersion getAppVersion();

  DispBoard getDispBoard(String hospCode, String workstoreCode);

  DispOrderItem getDispOrderItem(String itemId, String labelLang);

  DrugDoc getDrugDoc(String itemCode);

  InfoLinks getInfoLinks();

  PushRequests getPushRequests();

  RestTemplate getRestTemplate();

  Workstores getWorkstores();

  void deletePushRequest(Long id);

  void setBaseUrl(String baseUrl);

  ReturnResult sendPushRequest(PushRequest pushRequest);
}
