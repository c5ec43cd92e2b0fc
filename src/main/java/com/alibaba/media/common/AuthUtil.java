/*
 * Signs HTTP requests with an access key and secret key and writes the result into an
 * Authorization header. authRequest stamps a Date header, picks the body text that takes part in
 * the signature, and hands the URI path, query, body and date to authHeader. The signing chain
 * builds the string to sign, computes an HMAC-SHA1 of it via sign, prefixes the access key,
 * URL-safe Base64 encodes that pair and prepends the ACL_TOP type. The public steps of this chain
 * can also be called on their own, and main prints each of them for one fixed sample request.
 */
package com.alibaba.media.common;

import com.alibaba.media.utils.IOUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthUtil {
    private static final Log LOG = LogFactory.getLog(AuthUtil.class);
    private static final String URLENCODED_FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String TOP_AUTH_TYPE = "ACL_TOP";

    private static final String LINEBREAK = "\n";
    private static final String COLON = ":";
    private static final String BLANK = " ";
    private static final String QUESTION = "?";
    private static final String EMPTY = "";

    /**
     * Must run after the entity and Content-Type are set on the request, since both feed the
     * signature; an entity-enclosing request without an entity is rejected with
     * IllegalArgumentException, while a request with no body signs a null body.
     */
    public static void authRequest(HttpRequestBase request, String ak, String sk, boolean compatible) throws IOException {
        String body = null;

        // The same formatted date string goes both into the Date header and into the signed text,
        // so the two must stay identical.
        String date = DateUtils.formatDate(new Date());
        request.setHeader("Date", date);

        if (request instanceof HttpEntityEnclosingRequestBase && ((HttpEntityEnclosingRequestBase) request).getEntity() != null) {
            HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) request;
            Header[] headers = request.getHeaders("Content-Type");
            if (headers == null) {
                throw new IllegalArgumentException("Content-Type header required");
            }

            // A request counts as form-encoded if either a Content-Type request header or the
            // entity's own content type contains the form media type.
            boolean isUrlFormEncoded = false;
            for (Header item : headers) {
                if (item.getValue().contains(URLENCODED_FORM_CONTENT_TYPE)) {
                    isUrlFormEncoded = true;
                    break;
                }
            }
            if (null != entityRequest.getEntity().getContentType() &&
                    null != entityRequest.getEntity().getContentType().getValue() &&
                    entityRequest.getEntity().getContentType().getValue().contains(URLENCODED_FORM_CONTENT_TYPE)) {
                isUrlFormEncoded = true;
            }


            // Form bodies are signed as their literal text; any other body is replaced by
            // EncodeUtil.encodeWithMD5 of its content stream, or left out entirely when compatible
            // is true, which keeps body null.
            if (isUrlFormEncoded) {
                body = IOUtils.toString(entityRequest.getEntity().getContent());
            } else {
                if (!compatible) {
                    body = EncodeUtil.encodeWithMD5(entityRequest.getEntity().getContent(), 1024);
                }
            }

        }
        if (request instanceof HttpEntityEnclosingRequestBase && ((HttpEntityEnclosingRequestBase) request).getEntity() == null) {
            throw new IllegalArgumentException("entity required");
        }


        // Only the URI path and raw query are signed, not the scheme or host.
        request.setHeader("Authorization", authHeader(
                request.getURI().getPath().toString(),
                request.getURI().getQuery(),
                body,
                date,
                ak,
                sk,
                TOP_AUTH_TYPE));

    }

    /**
     * Prints the final header, the signature, the pre-encoding header and the string to sign for
     * one sample form-encoded request that has no query string.
     */
    public static void main(String[] args) {
        String uri = "/3.0/mediaEncode";
        String body = "input=WyJ5dWVyIiwiLyIsIjIwMTUxMjIzMTkxNTAzOTU1NTc0MzAxb3JnIl0%3d&output=WyJ5dWVyIiwiLyIsIjIwMTUxMjIzMTkxNTAzOTU1NTc0MzAxbmV3Il0%3d&encodeTemplate=amr_mp3&usePreset=false&force=true";
        String date = "1450869316000";
        String ak = "YOUR_ACCESS_KEY";
        String sk = "YOUR_SECRET_KEY";
        System.out.println("header:" + authHeader(uri, null, body, date, ak, sk, TOP_AUTH_TYPE));
        System.out.println("sign: " + sign(uri, null, body, date, sk));
        System.out.println("headerBeforeEncode: " + headerBeforeEncode(uri, null, body, date, ak, sk));
        System.out.println("stringBeforeSign: " + stringBeforeSign(uri, null, body, date));

    }


    /**
     * Example: with ak "A" and a signature "S", the header value is "ACL_TOP " followed by the
     * URL-safe Base64 of "A:S".
     */
    public static String authHeader(String uri, String queryString, String httpBody, String date, String ak, String sk, String authType) {
        String result = authHeader(headerBeforeEncode(uri, queryString, httpBody, date, ak, sk), authType);
        if (LOG.isDebugEnabled()) {
            LOG.debug(MessageFormat.format("finally header: {0}", result));
        }
        return result;

    }

    public static String sign(String uri, String queryString, String httpBody, String date, String sk) {
        return sign(stringBeforeSign(uri, queryString, httpBody, date), sk);
    }

    /**
     * Joins the uri plus an optional "?query", then the body and then the date, with newlines
     * between them; a blank query adds no "?", and a blank body still leaves an empty line.
     * Example: uri "/p", query "a=1", body null and date "D" give "/p?a=1\n\nD". A blank uri
     * throws IllegalArgumentException and a null date throws NullPointerException.
     */
    public static String stringBeforeSign(String uri, String queryString, String httpBody, String date) {
        checkArgument(isNotBlank(uri));
        checkNotNull(date);

        StringBuffer sb = new StringBuffer(EMPTY);
        // uri
        sb.append(uri);
        // query
        if (isNotBlank(queryString)) {
            sb.append(QUESTION).append(queryString);
        }
        sb.append(LINEBREAK);
        // http body
        if (isNotBlank(httpBody)) {
            sb.append(httpBody);
        }
        sb.append(LINEBREAK);

        // date
        sb.append(date);

        if (LOG.isDebugEnabled()) {
            LOG.debug(MessageFormat.format("string before sign: \n---------------\n{0}\n---------------", sb.toString()));
        }

        return sb.toString();
    }

    private static String authHeader(String headerBeforeEncode, String type) {
        checkNotNull(type);
        checkNotNull(headerBeforeEncode);

        String headerAfterEncode = EncodeUtil.encodeWithURLSafeBase64(headerBeforeEncode);
        if (LOG.isDebugEnabled()) {
            LOG.debug(MessageFormat.format("header after encode: {0}", headerAfterEncode));
        }

        return type + BLANK + headerAfterEncode;
    }

    /**
     * Produces "ak:signature", the text that is Base64 encoded next; a null ak or sk throws
     * NullPointerException before any signing takes place.
     */
    private static String headerBeforeEncode(String uri, String queryString, String httpBody, String date, String ak, String sk) {
        checkNotNull(ak);
        checkNotNull(sk);

        String result = ak + ":" + sign(uri, queryString, httpBody, date, sk);
        if (LOG.isDebugEnabled()) {
            LOG.debug(MessageFormat.format("header before encode: {0}", result));
        }
        return result;

    }

    /**
     * Computes an HMAC-SHA1 of the prepared text keyed by sk through EncodeUtil; both arguments
     * must be non-null.
     */
    public static String sign(String stringBeforeSign, String sk) {
        checkNotNull(sk);
        checkNotNull(stringBeforeSign);

        String result = null;
        try {
            result = EncodeUtil.encodeWithHmacSha1(stringBeforeSign, sk);
            if (LOG.isDebugEnabled()) {
                LOG.debug(MessageFormat.format("signed result: {0}", result));
            }
        } catch (InvalidKeyException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    //--- Utils ------------------------------------
    private static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    private static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    private static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * True for null, for an empty sequence, or for one made only of Character.isWhitespace
     * characters, so a query of only spaces is treated like no query.
     */
    private static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
