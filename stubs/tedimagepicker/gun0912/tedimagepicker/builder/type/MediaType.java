/*
 * Stand-in for the media type of TedImagePicker (io.github.ParkSangGwon:tedimagepicker): the
 * library is served, but it runs only inside an Android Gradle build (data binding mapper made by
 * that build, many AAR dependencies), so the app uses a small picker of its own. The app picks
 * images only.
 */
package gun0912.tedimagepicker.builder.type;

/**
 * Only IMAGE here, unlike the library's enum, which also has VIDEO.
 */
public enum MediaType {
    IMAGE
}
