/*
 * Rewrites one jar for AndroidX from the command line: a[0] is the input archive and a[1] the
 * output path. Fewer than two arguments throw ArrayIndexOutOfBoundsException before any processing
 * starts.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Set;

/** java -cp 'target/jetifier/*' Jetify.java IN.jar OUT.jar
 *  Rewrites a library built on the old support library (android.support.*) to AndroidX with
 *  jetifier-processor's default mapping, as the Android Gradle plugin does. */
public class Jetify {
  public static void main(String[] a) {
    // The processor uses jetifier's bundled default config, and the KEEP_PREVIOUS policy keeps the
    // timestamps of the rewritten entries as they were in the input.
    Processor p = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
        false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
    // One FileMapping pairs the single input with its output, so a run handles exactly one
    // archive.
    p.transform2(Set.of(new FileMapping(new File(a[0]), new File(a[1]))), true, false);
  }
}
