package hello;

import androidx.lifecycle.MutableLiveData;

public class SiteRepository {

    public final MutableLiveData<SiteChangeEvent> siteEvents = new MutableLiveData<>();
}
