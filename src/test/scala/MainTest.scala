/*
 * Tests the command-line Main by running it in a separate JVM against a local nginx served from
 * the stubs directory, checking exit status and output. Each test instance starts its own nginx
 * before the test and stops it afterwards.
 */
import java.nio.file.{Files, Paths}
import org.junit.Assert._
import org.junit.{After, Test}

class MainTest {
  val repo = "http://127.0.0.1:8081/"
  val nginx = new ProcessBuilder("nginx", "-p", "stubs", "-c", "nginx.conf", "-e", "stderr").start()
  // Polls every 100 ms until port 8081 accepts a connection, giving up if nginx exits first.
  while (nginx.isAlive && scala.util.Try(new java.net.Socket("127.0.0.1", 8081).close).isFailure) Thread.sleep(100)

  @After def stopNginx(): Unit = { nginx.destroy; nginx.waitFor }

  def run(args: String*) = {
    // Merging stderr into stdout puts error messages into out.
    val process = new ProcessBuilder(Seq("java", "-cp", sys.props("java.class.path"), "Main") ++ args: _*)
      .redirectErrorStream(true).start()
    // Reading all output before waitFor keeps the child from blocking on a full pipe.
    val out = scala.io.Source.fromInputStream(process.getInputStream).mkString
    (process.waitFor, out)
  }

  @Test def push(): Unit = {
    val stored = Paths.get("stubs/repo/pom.jar")
    Files.deleteIfExists(stored)
    assertEquals(0, run("pom.xml", repo + "pom.jar", "user", "secret")._1)
    assertArrayEquals(Files.readAllBytes(Paths.get("pom.xml")), Files.readAllBytes(stored))
  }

  @Test def wrongArguments(): Unit = {
    assertEquals(1, run("pom.xml")._1)
    val (status, out) = run("stubs", repo, "user", "pw")
    assertTrue(status == 1 && out.startsWith("\tstubs is not a file!\n Usage:"))
  }

  @Test def refusedUpload(): Unit = {
    val (status, out) = run("pom.xml", repo + "refused.jar", "user", "wrong")
    // A rejected upload must exit with 1 without printing stack-trace frames.
    assertTrue(status == 1 && !out.contains("\tat "))
  }
}
