package consent.flow

/** What the SDK holds the consent flow as. */
interface ConsentFlowContract
