// Stand-in for OkGo 3.0.4's GetRequest (not served by any registry): a GET with the parameters
// in the query.
package com.lzy.okgo.request;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.request.base.NoBodyRequest;

public class GetRequest<T> extends NoBodyRequest<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest(Callback<T> callback) {
        return prepare(new okhttp3.Request.Builder().url(buildUrl()).get()).build();
    }
}
