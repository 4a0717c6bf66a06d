/*
 * Wraps each store web-service call as a method that fills a request object and posts it through
 * the inherited request method. Each call goes to ServerUrls.baseUrl plus a fixed command path,
 * and the result is cast to the matching response type. One shared instance comes from
 * getInstance, so JsonService's lazily built Gson, date format and signing key are reused across
 * calls. Calls given a non-blank token send it as the ticket header; querySkuDetails, registerMtn,
 * queryMsisdn and verifyMtn send none. Failures arrive as the response type with only an error
 * code set rather than as exceptions.
 */
package net.melsafen.jhub.webapi;

import net.melsafen.jhub.RequestSigner;
import net.melsafen.jhub.json.ReqConsumePurchase;
import net.melsafen.jhub.json.ReqFactor;
import net.melsafen.jhub.json.ReqGeneric;
import net.melsafen.jhub.json.ReqInApp;
import net.melsafen.jhub.json.ReqMtn;
import net.melsafen.jhub.json.ReqPurchases;
import net.melsafen.jhub.json.ReqSkuListDetail;
import net.melsafen.jhub.json.SonAccount;
import net.melsafen.jhub.json.SonContent;
import net.melsafen.jhub.json.SonFactor;
import net.melsafen.jhub.json.SonPurchaseList;
import net.melsafen.jhub.json.SonSignIn;
import net.melsafen.jhub.json.SonSignUp;
import net.melsafen.jhub.json.SonSkuDetails;
import net.melsafen.jhub.json.SonSuccess;
import net.melsafen.jhub.jstore.config.ServerUrls;

public class StoreService extends JsonService {

    /**
     * Set by the first getInstance call and then reused.
     */
    private static StoreService instance;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private StoreService() {
    }

    public static StoreService getInstance() {
        if (instance == null) {
            instance = new StoreService();
        }
        return instance;
    }

    public SonContent queryInApp(String token, String sku, String type, String packageName) {
        ReqInApp reqInApp = new ReqInApp();
        reqInApp.setSku(sku);
        reqInApp.setType(type);
        reqInApp.setPackageName(packageName);
        return (SonContent) request(ServerUrls.baseUrl,
                "ws/inApp2/query", reqInApp, SonContent.class, token);
    }

    public SonFactor makeFactor(String token, Long articleId, String type, String payment, String developerPayload) {
        ReqFactor reqFactor = new ReqFactor();
        reqFactor.setArticleId(articleId);
        reqFactor.setType(type);
        reqFactor.setPayment(payment);
        // The Gson built without serializeNulls leaves null fields, such as a null
        // developerPayload, out of the param JSON.
        reqFactor.setDeveloperPayload(developerPayload);
        return (SonFactor) request(ServerUrls.baseUrl,
                "ws/factor/make", reqFactor, SonFactor.class, token);
    }

    public SonSignUp queryAccount(String token) {
        ReqGeneric reqGeneric = new ReqGeneric();
        // An empty ReqGeneric still makes param non-null, so its JSON is sent and signed.
        return (SonSignUp) request(ServerUrls.baseUrl,
                "ws/account/query", reqGeneric, SonSignUp.class, token);
    }

    /**
     * skuList is already a JSON array string, so it is nested in the param JSON as a quoted
     * string; for example ["a"] is sent as "[\"a\"]". No token is sent.
     */
    public SonSkuDetails querySkuDetails(String skuList, String type, String packageName) {
        ReqSkuListDetail reqSkuListDetail = new ReqSkuListDetail();
        reqSkuListDetail.setSkuList(skuList);
        reqSkuListDetail.setType(type);
        reqSkuListDetail.setPackageName(packageName);
        return (SonSkuDetails) request(ServerUrls.baseUrl,
                "ws/inApp2/skuDetails", reqSkuListDetail, SonSkuDetails.class, null);
    }

    public SonSuccess payFactorByMtn(String token, Long factorId, String vipType) {
        ReqFactor reqFactor = new ReqFactor();
        // vipType fills the same type field that makeFactor fills from its type argument.
        reqFactor.setType(vipType);
        reqFactor.setFactorId(factorId);
        return (SonSuccess) request(ServerUrls.baseUrl,
                "ws/factor/payByMtn", reqFactor, SonSuccess.class, token);
    }

    public SonAccount registerMtn(String mtn) {
        ReqMtn reqMtn = new ReqMtn();
        reqMtn.setMtnNum(mtn);
        // RequestSigner.sign gets the request after mtnNum is set and before it is serialized.
        RequestSigner.sign(reqMtn);
        return (SonAccount) request(ServerUrls.baseUrl,
                "ws/mtn/regsign", reqMtn, SonAccount.class, null);
    }

    public SonPurchaseList queryPurchases(String token, String type, String packageName, String continuationToken) {
        ReqPurchases reqPurchases = new ReqPurchases();
        reqPurchases.setType(type);
        reqPurchases.setPackageName(packageName);
        // A null continuationToken is left out of the param JSON by Gson.
        reqPurchases.setContinuationToken(continuationToken);
        return (SonPurchaseList) request(ServerUrls.baseUrl,
                "ws/inApp2/purchases", reqPurchases, SonPurchaseList.class, token);
    }

    public SonSuccess queryMsisdn() {
        ReqGeneric reqGeneric = new ReqGeneric();
        // With no token there is no ticket header, and the signature covers only the param JSON
        // and stan.
        return (SonSuccess) request(ServerUrls.baseUrl,
                "ws/account/msisdn", reqGeneric, SonSuccess.class, null);
    }

    public SonSuccess consumePurchase(String token, String purchaseToken, String packageName) {
        ReqConsumePurchase reqConsumePurchase = new ReqConsumePurchase();
        reqConsumePurchase.setPurchaseToken(purchaseToken);
        reqConsumePurchase.setPackageName(packageName);
        return (SonSuccess) request(ServerUrls.baseUrl,
                "ws/inApp2/consumePurchase", reqConsumePurchase, SonSuccess.class, token);
    }

    public SonSignIn verifyMtn(String mtn, String username, String validationCode) {
        ReqMtn reqMtn = new ReqMtn();
        reqMtn.setMtnNum(mtn);
        reqMtn.setUsername(username);
        reqMtn.setMtnCode(validationCode);
        // As in registerMtn, the request is signed only after all three fields are set.
        RequestSigner.sign(reqMtn);
        return (SonSignIn) request(ServerUrls.baseUrl,
                "ws/mtn/verifysign", reqMtn, SonSignIn.class, null);
    }

}
