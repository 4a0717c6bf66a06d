package ir.rentarex.api;

import com.zalsavik.vas3gapi.Vas3gApiServices;
import com.zalsavik.vas3gapi.entity.Result;

import ir.bravito.sanseakhar.MyApplication;
import ir.rentarex.RequestBuilder;

public class ResultRequest extends ResultCallback  {

    public ResultRequest(RequestBuilder<Result> builder) {
        super(builder);
    }

    /**
     * Marks the builder in flight only if starting did not throw. Any exception goes to the
     * builder's handlers as a failure.
     */
    public void execute() {
        try {
            Vas3gApiServices.getBannerAsync(MyApplication.getInstance(), this);
            builder.markInFlight();
        } catch (Exception e) {
            builder.handleError(e);
        }
    }


}
