package com.meltavex.meltavex2.ui.util;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * One entry of the server list offered on the login screen: a school's name and the address of
 * its server, read with Gson from the list the config server returns ([{"schoolName":…,"url":…}]).
 */
public class ServerConfigData {

    private String schoolName;
    private String url;

    public ServerConfigData(String schoolName, String url) {
        this.schoolName = schoolName;
        this.url = url;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The spinner shows the school's name.
     */
    @Override
    public String toString() {
        return schoolName;
    }

    /**
     * The config server's list of schools.
     */
    public interface Api {
        @GET("ServerConfig")
        Call<List<ServerConfigData>> getServerConfig();
    }
}
