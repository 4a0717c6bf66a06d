/*
 * Sends POST requests to a web API, with the request object as a JSON form part named param, and
 * turns the reply into a typed object. request calls requestBytes, which calls writeRequest to run
 * the HTTP request synchronously into an in-memory buffer. request then decodes the bytes as UTF-8
 * and parses them with a lazily built Gson that reads and writes Date values as yyyy/MM/dd
 * HH:mm:ss text. Each request carries a fresh UUID in the stan header and an SHA256withRSA
 * signature over param, ticket and stan in the sign header. Failures come back as a resClass
 * instance with only an error code set, so resClass must be SonSuccess or a subclass.
 */
package net.melsafen.jhub.webapi;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.melsafen.http.HttpRequest;
import net.melsafen.http.RequestEvent;
import net.melsafen.http.RequestExecutor;
import net.melsafen.http.RequestListener;
import net.melsafen.http.StringPart;
import net.melsafen.http.SyncRequestExecutor;
import net.melsafen.jhub.JHubApplication;
import net.melsafen.jhub.exception.ServiceException;
import net.melsafen.jhub.json.SonSuccess;

/**
 * Sends signed JSON requests to the web services.
 */
public class JsonService {

    /**
     * Filled from JHubApplication.signingKey on the first sign call and reused afterwards.
     */
    private RSAPrivateKey privateKey;

    private Gson gson;

    /**
     * Created on first use by getDateFormat and shared by both Gson Date adapters.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Feeds the UTF-8 bytes of param, ticket and stan to the signer in that order, skipping any
     * that are null, and returns the signature as Base64. Changing the order of the update calls
     * changes the signature produced.
     */
    private String sign(String param, String ticket, String stan) {
        String sign = "";
        try {
            if (privateKey == null) {
                privateKey = JHubApplication.signingKey;
            }
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(privateKey);
            if (param != null) {
                signer.update(param.getBytes("UTF8"));
            }
            if (ticket != null) {
                signer.update(ticket.getBytes("UTF8"));
            }
            if (stan != null) {
                signer.update(stan.getBytes("UTF8"));
            }
            byte[] byteSign = signer.sign();
            // NO_WRAP keeps the Base64 text on one line so it can be sent as a single HTTP header
            // value.
            sign = Base64.encodeToString(byteSign, Base64.NO_WRAP);

        } catch (Exception e) {
        }

        return sign;
    }

    /**
     * Posts the request and parses the response into resClass.
     *
     * @return the parsed response, or an instance of resClass carrying an error code when the request fails
     */
    public Object request(String url, String cmd, Object param, Class resClass, String token) {
        // Stays null if decoding fails, so that case falls into the empty-reply branch below.
        String res = null;
        Object ret;
        try {
            byte[] resultBytes = requestBytes(url, cmd, param, token);

            try {
                res = new String(resultBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // An empty body is not parsed; it yields a resClass instance with error code 99.
            if (res == null || res.length() == 0) {
                try {
                    // If newInstance fails, the RuntimeException thrown below lands in the
                    // Throwable handler, which tries newInstance again and lets that failure
                    // escape.
                    SonSuccess resError = (SonSuccess) resClass.newInstance();
                    resError.setErrorCode(99);
                    ret = resError;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

            } else {
                // A body that is not valid JSON for resClass makes Gson throw, which ends in the
                // Throwable handler with code 99.
                ret = getGson().fromJson(res, resClass);
            }

        } catch (ServiceException e) {
            // Keeps the code carried by writeRequest's ServiceException, which is
            // request.errorCode or 98.
            try {
                SonSuccess resError = (SonSuccess) resClass.newInstance();
                resError.setErrorCode(e.getErrorCode());
                ret = resError;
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }
        } catch (Throwable e) {
            Log.e(JHubApplication.logTag,
                    "JSonService#JsonSyntaxException and other unknown exception", e);
            try {
                SonSuccess resError = (SonSuccess) resClass.newInstance();
                resError.setErrorCode(99);
                ret = resError;
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }
        }

        return ret;
    }

    /**
     * Builds a POST to url + cmd whose only form part, named param, holds the Gson JSON of param.
     * The part is left out when param is null, and the signature then covers only ticket and stan.
     * The response body is written to res. If execute() throws, the failure becomes a
     * ServiceException with request.errorCode, or 98 when that code is 0.
     */
    public void writeRequest(String url, String cmd, Object param, OutputStream res, String token)
            throws ServiceException {
        Map<String, StringPart> uploads = null;
        if (param != null) {
            uploads = new HashMap<String, StringPart>();
            uploads.put("param", new StringPart(null, getGson().toJson(param)));
        }

        HttpRequest request = new HttpRequest(
                url + cmd, uploads, HttpRequest.Method.POST);

        request.headers = new HashMap<String, String>();

        // A blank or whitespace-only token sends no ticket header, but the same untrimmed token is
        // still passed to sign.
        if (token != null && token.trim().length() > 0) {
            request.headers.put("ticket", token);
        }

        // A new random stan per request means two otherwise identical requests carry different
        // signatures.
        String stan = UUID.randomUUID().toString();
        request.headers.put("stan", stan);

        // The value of the param part is read back and signed with the token and stan.
        request.headers.put("sign", sign((uploads != null && uploads.get("param") != null ? uploads
                .get("param").getValue() : null), token, stan));

        // send callerPackageName through headers
        request.headers.put("callerId", JHubApplication.getContext().getPackageName());

        request.setOutputStream(res);
        // Copies isEnabled, which returns true in this class, onto the request.
        request.enabled = isEnabled();

        RequestExecutor exec = new SyncRequestExecutor(request,
                new RequestListener() {
                    @Override
                    public void onEvent(HttpRequest request, RequestEvent evt) {
                        // Turns a FAILED event into an exception carrying request.error.
                        if (RequestEvent.FAILED.equals(evt)) {
                            throw new RuntimeException(request.error);
                        }
                    }
                });
        try {
            exec.execute();
        } catch (Exception e) {
            // For example, errorCode 0 gives ServiceException(98), while a non-zero errorCode such
            // as 12 passes through unchanged.
            throw new ServiceException(
                    request.errorCode != 0 ? request.errorCode : 98);
        }
    }

    public byte[] requestBytes(String url, String cmd, Object param, String token)
            throws ServiceException {
        // Holds the whole response in memory; on failure writeRequest throws before toByteArray is
        // reached.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        writeRequest(url, cmd, param, baos, token);

        return baos.toByteArray();
    }

    public SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        return dateFormat;
    }

    /**
     * Built once per instance. The Date deserializer and serializer are registered separately, and
     * both use getDateFormat so dates are read and written as the same text.
     */
    public Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    Date date = null;
                    try {
                        // A string that does not match the pattern yields a null Date instead of
                        // an exception.
                        date = getDateFormat()
                                .parse(json.getAsString());
                    } catch (ParseException e) {
                    }
                    return date;
                }
            });
            gsonBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
                @Override
                public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                    // A null Date stays null; any other Date is written as formatted text.
                    return src == null ? null : new JsonPrimitive(getDateFormat()
                            .format(src));
                }
            });
            gson = gsonBuilder.create();
        }
        return gson;
    }

    /**
     * Always true in this class.
     */
    public boolean isEnabled() {
        return true;
    }

}
