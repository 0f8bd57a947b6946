package at.torvaria.contwisepushlibrary.extension

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

// URL-encodes the string, writing spaces as %20 instead of '+'
fun String.replaceForFirebase() = URLEncoder.encode(this, StandardCharsets.UTF_8.name()).replace("+", "%20")
