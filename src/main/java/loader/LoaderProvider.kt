package loader

typealias LoaderProvider = app.setup.SdkComponents
