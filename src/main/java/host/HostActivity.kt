package host

/** The activity the banner is shown over. */
typealias HostActivity = androidx.appcompat.app.AppCompatActivity
