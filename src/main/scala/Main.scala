/*
 * Uploads a JAR file to a remote URL with an HTTP PUT, using credentials from four command-line
 * arguments. The App body parses and checks the arguments, then pushes; any exception, including
 * the one usage throws after printing help, ends the process with exit code 1.
 */
import dispatch.classic._

case class Credentials(user: String, pw: String)
case class Arguments(jar: java.io.File, uri: String, cred: Credentials)

object Main extends App {

  try {
    val a = parseArgs
    pushFile(a.jar, a.uri, a.cred)
  } catch {
    case ex: Exception => System.exit(1)
  }

  def parseArgs: Arguments = {
    // Checking the count first keeps args(0) to args(3) below from going out of bounds.
    if(args.length != 4) {
      usage()
    }
    val file = Option(new java.io.File(args(0)))
      .filter { _.isFile }
      .getOrElse { usage(Some(args(0) + " is not a file!"))}
    val uri = Option(args(1)).filter { _.nonEmpty }
      .getOrElse { usage(Some("uri is empty"))}
    val user = Option(args(2)).filter { _.nonEmpty }
      .getOrElse { usage(Some("user is empty"))}
    val pw = Option(args(3)).filter { _.nonEmpty }
      .getOrElse { usage(Some("password is empty"))}
    Arguments(file, uri, Credentials(user, pw))
  }

  // Prints the optional error and the usage text, then aborts by throwing.
  def usage(err: Option[String] = None): Nothing = {
    err foreach { msg => println("\t" + msg)}

    println("""| Usage: java -jar push.jar < file> <remote url> <user> <encrypted pw>
               |
               |  This utility is used to push JAR files to a maven/ivy repository.
               |""".stripMargin)
    throw new Exception
  }

  def pushFile(file: java.io.File, uri: String, cred: Credentials): Unit = {
    // Builds a PUT carrying the file as an application/java-archive body, authenticated with the
    // given user and password.
    val sender = url(uri).PUT
      .as(cred.user, cred.pw)
      .<<<(file, "application/java-archive")
    // The response body is streamed to standard output.
    Http(sender >>> System.out)
  }
}
