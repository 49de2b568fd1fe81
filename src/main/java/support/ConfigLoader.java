/*
 * Asks the configuration server, with a HEAD request on its URL plus an id parameter, whether the
 * reference may be used, and maps the answer to a ConfigParameterException error type; load
 * returns normally only on 200.
 */
package support;

import com.quatetix.mscope.common.http.UrlParameters;
import com.quatetix.mscope.common.standalone.ConfigUrlInfo;
import com.quatetix.mscope.common.standalone.exception.ConfigParameterException;
import com.quatetix.mscope.common.standalone.exception.ConfigParameterException.ErrorType;
import com.quatetix.mscope.common.util.ImmutableNameValuePair;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Checks that the configuration server grants the reference before anything is read.
 */
public class ConfigLoader {
    private final ConfigUrlInfo info;

    public ConfigLoader(ConfigUrlInfo info) {
        this.info = info;
    }

    public void load() throws ConfigParameterException {
        // A missing id fails before any network access.
        if (info.getId() == null) {
            throw new ConfigParameterException(ErrorType.NO_REFERENCE);
        }
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) UrlParameters.append(info.getUrl(),
                    new ImmutableNameValuePair("id", info.getId())).openConnection();
            // HEAD asks for the status only, so no body is transferred.
            connection.setRequestMethod("HEAD");
            status = connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            throw new ConfigParameterException(ErrorType.UNABLE_TO_READ_CONFIG);
        }
        switch (status) {
            case 200:
                return;
            case 401:
            case 403:
                throw new ConfigParameterException(ErrorType.UNAUTHORIZED_ACCESS);
            case 402:
                throw new ConfigParameterException(ErrorType.NO_LICENSE_LEFT);
            case 404:
                throw new ConfigParameterException(ErrorType.NO_REFERENCE);
            // Any other code, e.g. 204 or 500, lands here.
            default:
                throw new ConfigParameterException(ErrorType.UNABLE_TO_READ_CONFIG);
        }
    }
}
