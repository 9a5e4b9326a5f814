package service

typealias ServiceLambda = app.consent2.ConsentLambda
