/*
 * Declares the Retrofit endpoints for genres, genre videos, bookmarked videos, search and adding
 * or removing bookmarks. ApiClient turns the interface into a live service. Each method returns an
 * unsent Call that the caller must enqueue or execute.
 */
package ir.bravito.sanseakhar.api;

import ir.bravito.sanseakhar.model.BaseModel;
import ir.bravito.sanseakhar.model.GenreList;
import ir.bravito.sanseakhar.model.VideoList;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The video API. Lists are paged by cursor: "0" asks for the first page, and an answer with
 * cursor "0" is the last page.
 */
public interface ApiService {

    /**
     * A null flag leaves it out of the request.
     */
    @GET("genres")
    Call<GenreList> getGenres(@Query("all") Boolean all);

    /**
     * The genre id fills the path. Only this list takes a count; the other lists send just a
     * cursor.
     */
    @GET("genres/{id}/videos")
    Call<VideoList> getGenreVideos(@Path("id") long genreId, @Query("cursor") String cursor, @Query("count") int count);

    /**
     * The user's bookmarked videos.
     */
    @GET("videos/bookmarked")
    Call<VideoList> getMyVideos(@Query("cursor") String cursor);

    @GET("videos/search")
    Call<VideoList> searchVideos(@Query("query") String query, @Query("cursor") String cursor);

    /**
     * Adding and removing a bookmark share one path and differ only by HTTP method. Both answer
     * with the shared BaseModel.
     */
    @POST("videos/{id}/bookmark")
    Call<BaseModel> addBookmark(@Path("id") long id);

    @DELETE("videos/{id}/bookmark")
    Call<BaseModel> removeBookmark(@Path("id") long id);
}
